/*
 * Room data-access interface for stored weight schedules, where each row holds the weights of one
 * mac for an execution window from ExecFrom to ExecTo.
 */
package net.velvatec.puff;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public  interface ScheduleWeightDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(ScheduleWeight weight);

    /**
     * Deletes rows whose window is empty or reversed.
     */
    @Query("DELETE from ScheduleWeight where ExecFrom>=ExecTo")
    void clearBadItem();

    /**
     * Ends every longer window of the machine at endTime; rows already ending at or before endTime
     * are untouched.
     */
    @Query("UPDATE ScheduleWeight set ExecTo=:endTime WHERE mac=:macNumber AND ExecTo>:endTime")
    void setMacEndTime(long macNumber, long endTime);

    @Query("SELECT * FROM ScheduleWeight WHERE ExecTo>=:time ORDER BY Stamp DESC")
    List<ScheduleWeight> getAll(long time);

    /**
     * Matches the half-open window ExecFrom <= time < ExecTo; with no ORDER BY, several matches
     * yield any one of them.
     */
    @Query("SELECT * from ScheduleWeight where ExecFrom<=:time AND ExecTo>:time AND mac=:macNumber limit 1")
    ScheduleWeight get(long macNumber, long time);

}
