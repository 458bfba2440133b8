/*
 * Room queries over the record table. Almost every query takes a half-open window, Time>=oldday
 * AND Time<exptime. Within it, the queries list rows, or count and sum them overall or per team,
 * tag or device Serial. The bad counts compare each row's Value against that row's own weight
 * limits.
 */
package net.velvatec.puff;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.IGNORE;

@Dao
public interface RecordDao {
    /**
     * Reads only some columns, so the remaining fields of each returned Record keep their defaults
     * of 0 or null.
     */
    @Query("SELECT Time,Serial,Team,Value,Tags FROM record WHERE Time>=:oldday AND Time<:exptime" +
            " ORDER BY Time DESC")
    List<Record> getAll(long oldday,long exptime);

    /**
     * Every column, oldest first, with no time window.
     */
    @Query("SELECT * FROM record ORDER BY Time ASC")
    List<Record> getAllOldestFirst();

    /**
     * Sums Value over the records, and has only a lower time bound. With no matching
     * rows, SUM yields NULL, which is read as 0.
     */
    @Query("SELECT SUM(Value) FROM record WHERE Time>=:oldday")
    long getTotalWeight(long oldday);

    /**
     * Same as the two-argument getAll, limited to one device (Serial), and also reads Session and
     * the weight limits.
     */
    @Query("SELECT Time,Serial,Team,Value,Tags,Session,MinWeight,MaxWeight FROM record WHERE Serial=:serial" +
            " AND Time>=:oldday AND Time<:exptime" +
            " ORDER BY Time DESC")
    List<Record> getAll(long serial,long oldday,long exptime);

    /**
     * Time is the primary key, so the list holds at most one record.
     */
    @Query("SELECT * FROM record WHERE Time=:time")
    List<Record> loadAllByTime(long time);

    /**
     * Gives the device's records in [execFrom, execTo) new tags and weight limits; Value, Team and
     * Session stay unchanged.
     */
    @Query("UPDATE record SET Tags=:tags,MinWeight=:minw,NominalWeight=:nomw,MaxWeight=:maxw WHERE Serial=:serial AND Time>=:execFrom AND Time<:execTo")
    void updateWeightAndTags(long serial, long execFrom, long execTo, String tags, long minw, long nomw, long maxw);

    /**
     * Together with getMinTeam, this gives the span of team ids in the window; with no rows, MAX
     * yields NULL, which is read as 0.
     */
    @Query("SELECT MAX(Team) FROM record WHERE Time>=:oldday AND Time<:exptime")
    int getMaxTeam(long oldday,long exptime);

    @Query("SELECT MIN(Team) FROM record WHERE Time>=:oldday AND Time<:exptime")
    int getMinTeam(long oldday,long exptime);

    /**
     * Counts the rows in the window that belong to the team and have a non-NULL Value.
     */
    @Query("SELECT COUNT(Value) FROM record WHERE Team=:id AND Time>=:oldday AND Time<:exptime")
    long getTeamCount(int id,long oldday,long exptime);

    @Query("SELECT SUM(Value) FROM record WHERE Team=:id AND Time>=:oldday AND Time<:exptime")
    long getTeamWeight(int id,long oldday,long exptime);

    /**
     * Bad means Value < MinWeight or Value > MaxWeight; values exactly on a bound count as good.
     */
    @Query("SELECT COUNT(Value) FROM record WHERE Team=:id AND (Value<MinWeight OR Value>MaxWeight) AND Time>=:oldday AND Time<:exptime")
    long getBadTeamCount(int id,long oldday,long exptime);

    /**
     * The result may include NULL and the empty string, which the getTagNull queries treat as one
     * group.
     */
    @Query("SELECT DISTINCT Tags FROM record WHERE Time>=:oldday AND Time<:exptime")
    String[] getAllTags(long oldday,long exptime);

    /**
     * name is a LIKE pattern, so % and _ act as wildcards: 'a%' counts every tag starting with a,
     * and SQLite compares ASCII letters case-insensitively.
     */
    @Query("SELECT COUNT(Value) FROM record WHERE Tags LIKE :name AND Time>=:oldday AND Time<:exptime")
    long getTagCount(String name,long oldday,long exptime);

    @Query("SELECT SUM(Value) FROM record WHERE Tags LIKE :name AND Time>=:oldday AND Time<:exptime")
    long getTagWeight(String name,long oldday,long exptime);

    @Query("SELECT COUNT(Value) FROM record WHERE Tags LIKE :name AND (Value<MinWeight OR Value>MaxWeight) AND Time>=:oldday AND Time<:exptime")
    long getBadTagCount(String name,long oldday,long exptime);

    /**
     * NULL and empty tags count as one untagged group.
     */
    @Query("SELECT COUNT(Value) FROM record WHERE (Tags IS NULL OR Tags='')" +
            " AND Time>=:oldday AND Time<:exptime")
    long getTagNullCount(long oldday,long exptime);

    @Query("SELECT SUM(Value) FROM record WHERE (Tags IS NULL OR Tags='')" +
            " AND Time>=:oldday AND Time<:exptime")
    long getTagNullWeight(long oldday,long exptime);

    @Query("SELECT COUNT(Value) FROM record WHERE (Tags IS NULL OR Tags='')" +
            " AND (Value<MinWeight OR Value>MaxWeight) AND Time>=:oldday AND Time<:exptime")
    long getBadTagNullCount(long oldday,long exptime);

    /**
     * The device-level totals select by Serial, the same key the three-argument getAll filters on.
     */
    @Query("SELECT SUM(Value) FROM record WHERE Serial=:id AND Time>=:oldday AND Time<:exptime")
    long getItemWeight(long id,long oldday,long exptime);

    @Query("SELECT COUNT(Value) FROM record WHERE Serial=:id AND Time>=:oldday AND Time<:exptime")
    long getItemCount(long id,long oldday,long exptime);

    @Query("SELECT COUNT(Value) FROM record WHERE Serial=:id AND (Value<MinWeight OR Value>MaxWeight) AND Time>=:oldday AND Time<:exptime")
    long getBadItemCount(long id,long oldday,long exptime);

    /**
     * Rows whose Time already exists are skipped, and their slots in the returned id array hold
     * -1.
     */
    @Insert(onConflict = IGNORE)
    public long[] insertAll(Record... records);

    @Delete
    void delete(Record record);

    /**
     * Deletes every record, with no time window.
     */
    @Query("DELETE FROM record")
    void clearTable();
}
