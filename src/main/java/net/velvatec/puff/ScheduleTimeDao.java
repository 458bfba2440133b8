package net.velvatec.puff;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.IGNORE;

@Dao
public interface ScheduleTimeDao {
    /**
     * On a clash over HourMinFrom and HourMinTo, nothing is written and -1 is returned.
     */
    @Insert(onConflict = IGNORE)
    long insert(ScheduleTime scheduleTime);

    // expires every entry still valid after currentTime by setting its ExecTo to currentTime
    @Query("UPDATE scheduletime set ExecTo=:currentTime WHERE ExecTo>:currentTime")
    void updateExpireTime(long currentTime);

    // removes entries whose ExecTo is not after ExecFrom
    @Query("DELETE from scheduletime WHERE ExecTo<=ExecFrom")
    void clearInvalid();

    /**
     * Capped at the 10 rows with the newest Stamp, unlike getAllValid, which has no limit.
     */
    @Query("SELECT * FROM scheduletime ORDER BY Stamp DESC LIMIT 10")
    List<ScheduleTime> getAll();

    /**
     * A row whose ExecTo equals currentTime counts as expired.
     */
    @Query("SELECT * FROM scheduletime WHERE ExecTo>:currentTime ORDER BY Stamp DESC")
    List<ScheduleTime> getAllValid(long currentTime);

    @Query("SELECT * from scheduletime where ExecFrom<=:currentTime AND ExecTo>:currentTime AND Session=1")
    ScheduleTime getFirstSession(long currentTime);  //returns the first matching row only

    @Query("SELECT * from scheduletime where ExecFrom<=:currentTime AND ExecTo>:currentTime")
    List<ScheduleTime> getScheduleTime(long currentTime);  //may return several rows
}
