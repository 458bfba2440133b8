/*
 * Room queries over ScheduleTeam rows. A writer expires the rows still in force with
 * updateExpireTime, inserts the new row and drops empty ranges with clearInvalid. Readers pick the
 * row covering a moment, or list rows newest stamp first. Times and stamps are compared as plain
 * longs, in whatever unit the callers use.
 */
package net.velvatec.puff;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.IGNORE;

/**
 * Ranges are half-open: getSchema and getAllValid treat ExecTo as the first moment a row no longer
 * applies. Expiring at t and inserting from t therefore leaves neither a gap nor an overlap.
 */
@Dao
public interface ScheduleTeamDao {
    /**
     * On a clash over ExecFrom, ExecTo and Schema, nothing is written and -1 is returned.
     */
    @Insert(onConflict = IGNORE)
    long insert(ScheduleTeam schedule);

    // removes entries whose ExecTo is not after ExecFrom
    @Query("DELETE from scheduleteam WHERE ExecTo<=ExecFrom")
    void clearInvalid();

    @Query("DELETE from scheduleteam")
    void clearAll();

    // expires every entry still valid after currentTime by setting its ExecTo to currentTime
    @Query("UPDATE scheduleteam set ExecTo=:currentTime WHERE ExecTo>:currentTime")
    void updateExpireTime(long currentTime);

    @Query("SELECT * FROM scheduleteam ORDER BY Stamp DESC")
    List<ScheduleTeam> getAll();

    /**
     * A row whose ExecTo equals currentTime counts as expired.
     */
    @Query("SELECT * FROM scheduleteam WHERE ExecTo>:currentTime ORDER BY Stamp DESC")
    List<ScheduleTeam> getAllValid(long currentTime);

    @Query("SELECT * from scheduleteam where ExecFrom<=:currentTime AND ExecTo>:currentTime LIMIT 1")
    ScheduleTeam getSchema(long currentTime);  //null when no row covers currentTime

    /**
     * Returns a row stamped after currentStamp, or null when there is none.
     */
    @Query("SELECT * from scheduleteam where Stamp>:currentStamp LIMIT 1")
    ScheduleTeam getItemAfter(long currentStamp);
}
