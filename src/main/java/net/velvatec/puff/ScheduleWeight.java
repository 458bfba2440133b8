/*
 * Room table row holding nominal, minimum and maximum weight plus tags for one Stamp and MAC pair,
 * linked through ExecFrom to a ScheduleTeam row.
 */
package net.velvatec.puff;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;

/**
 * SQL against this entity must use the table name exactly as written here, not the class name.
 */
@Entity(tableName = "ScheduleWheight"
        ,primaryKeys= {"Stamp", "MAC"}
        ,foreignKeys=  @ForeignKey(entity=ScheduleTeam.class, parentColumns="ExecFrom", childColumns="ExecFrom"))
class ScheduleWeight {
    @ColumnInfo(name = "Stamp")
    public long stamp;
    @ColumnInfo(name = "MAC")
    public long mac;
    @ColumnInfo(name = "NominalWeight")
    public long nominalWeight;
    @ColumnInfo(name = "MinWeight")
    public long minWeight;
    @ColumnInfo(name = "MaxWeight")
    public long maxWeight;
    // tags is the only reference-typed column, so it alone can hold null.
    @ColumnInfo(name = "Tags")
    public String tags;
    @ColumnInfo(name = "ExecFrom")
    public long execFrom;
    @ColumnInfo(name = "ExecTo")
    public long execTo;
}
