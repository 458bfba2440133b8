/*
 * Room row for one team rotation schema and the half-open time range in which it applies; the
 * three-column primary key lets one range hold several schemas.
 */
package net.velvatec.puff;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

/**
 * Team rotation in force over [ExecFrom, ExecTo). Schema holds one session digit per day (0 =
 * none); TeamSessionCache reads from it which team works a session.
 */
@Entity(tableName = "ScheduleTeam"
        ,primaryKeys= {"ExecFrom", "ExecTo", "Schema"})
class ScheduleTeam {
    @ColumnInfo(name = "ExecFrom")
    public long execFrom;
    @ColumnInfo(name = "ExecTo")
    public long execTo;
    @NonNull
    @ColumnInfo(name = "Schema")
    public String schema;
    // Stamp orders the DAO's list queries newest first.
    @ColumnInfo(name = "Stamp")
    public long stamp;
}
