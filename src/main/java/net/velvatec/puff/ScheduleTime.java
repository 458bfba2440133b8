/*
 * Room table row for one hour-minute range, keyed by its start and end values and linked through
 * ExecFrom to a ScheduleTeam row.
 */
package net.velvatec.puff;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;

/**
 * Two rows with equal HourMinFrom and HourMinTo collide on the key even when their ExecFrom
 * differs.
 */
@Entity(tableName = "ScheduleTime"
        ,primaryKeys= {"HourMinFrom", "HourMinTo"}
        ,foreignKeys=  @ForeignKey(entity=ScheduleTeam.class, parentColumns="ExecFrom", childColumns="ExecFrom"))
class ScheduleTime {
    @ColumnInfo(name = "HourMinFrom")
    public int hourMinFrom;
    @ColumnInfo(name = "HourMinTo")
    public int hourMinTo;
    @ColumnInfo(name = "ExecFrom")
    public long execFrom;
    @ColumnInfo(name = "ExecTo")
    public long execTo;
    @ColumnInfo(name = "Stamp")
    public long stamp;
    //Session: each time range of the day (e.g. 0-3am, 9am-12pm) is its own session
    @ColumnInfo(name = "Session")
    public int session;
}
