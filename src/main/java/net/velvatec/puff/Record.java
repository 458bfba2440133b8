package net.velvatec.puff;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

/**
 * Time is both the primary key and a unique index, so there is one record per Time. insertAll
 * skips any record whose Time already exists.
 */
@Entity(indices = {@Index(value={"Time"},unique = true)})
class Record {
    @PrimaryKey
    public long Time;

    @ColumnInfo(name = "Serial")
    public long Serial;

    @ColumnInfo(name = "Value")
    public long Value;

    @ColumnInfo(name = "Tags")
    public String tags;

    @ColumnInfo(name = "Team")
    public int team;

    @ColumnInfo(name = "Session")
    public int session;

    // A Value below MinWeight or above MaxWeight counts as bad. For example, with MinWeight 490
    // and MaxWeight 520, 489 and 521 are bad, while 490..520 are not.
    @ColumnInfo(name = "NomW")
    public long NominalWeight;

    @ColumnInfo(name = "MinW")
    public long MinWeight;

    @ColumnInfo(name = "MaxW")
    public long MaxWeight;
}
