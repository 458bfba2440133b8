/*
 * Declares the Room queries for the device table. An insert is ignored when the uid already
 * exists, so after a row is created it changes only through the targeted UPDATE methods. The
 * last-value, info and name updates apply only when the new time is strictly later than the stored
 * one, so repeated or out-of-order reports are dropped. The running totals grow only while the
 * session matches and are zeroed by resetTotalRecords.
 */
package net.velvatec.puff;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface DeviceDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long[] insertAll(Device... devices);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(Device device);

    @Delete
    void delete(Device device);

    /**
     * The update applies only if the stored LastTime is strictly earlier. Sending the same time
     * again changes nothing.
     */
    @Query("UPDATE device SET LastTime=:LastTime,LastValue=:LastValue,team=:team,session=:session,tags=:tags,MinWeight=:MinWeight,NominalWeight=:NominalWeight,MaxWeight=:MaxWeight WHERE uid=:uid AND LastTime<:LastTime")
    void updateLastValue(long uid, long LastTime, long LastValue, int team, int session, String tags, long MinWeight, long NominalWeight, long MaxWeight);

    /**
     * Nothing is added while the stored session differs from the one given. The totals start
     * counting only after updateLastValue has written the new session.
     */
    @Query("UPDATE device SET TotalRecords=TotalRecords+:addTotalRecords,TotalWeight=TotalWeight+:addTotalWeight WHERE uid=:uid AND session=:session")
    void addTotalRecords(long uid, long addTotalRecords, long addTotalWeight, int session);

    //we will reset the TotalRecords when session changed
    @Query("UPDATE device SET TotalRecords=0,TotalWeight=0 WHERE uid=:uid AND ((LastTime<:tt AND session!=:session) OR LastTime<=:tt-43200000)")
    void resetTotalRecords(long uid, long tt, int session);

    @Query("DELETE FROM device")
    void clearTable();

    @Query("UPDATE device SET rssi=:rssi WHERE uid=:uid")
    void updateRssi(long uid, int rssi);

    @Query("UPDATE device SET ctrl=:ctrl WHERE uid=:uid")
    void updateCtrl(long uid, int ctrl);

    @Query("UPDATE device SET InfoString=:InfoString,InfoTime=:InfoTime WHERE uid=:uid AND InfoTime<:InfoTime")
    void updateInfo(long uid, long InfoTime, String InfoString);

    @Query("UPDATE device SET Name=:Name,NameTime=:NameTime WHERE uid=:uid AND NameTime<:NameTime")
    void updateName(long uid, long NameTime, String Name);

    /**
     * Returns a row if either its last reading or its info time is at or after time.
     */
    @Query("SELECT * FROM device WHERE LastTime>=:time OR InfoTime>=:time ORDER by Name")
    List<Device> getAll(long time);

    @Query("SELECT * FROM device WHERE uid IN (:uids)")
    List<Device> loadAllByIds(int[] uids);

    /**
     * Returns 0 when no row matches.
     */
    @Query("SELECT uid FROM device WHERE uid=:uid")
    long getUID(long uid);

    @Query("SELECT TotalRecords FROM device WHERE uid=:uid")
    int getTotalRecords(long uid);

    @Query("SELECT LastTime FROM device WHERE uid=:uid")
    long getLastTime(long uid);

    @Query("SELECT Name FROM device WHERE uid=:uid")
    String getName(long uid);
}
