/*
 * Declares the Room operations on the Host table: add an address, pick the least-failing one,
 * raise or clear a failure count, delete, count and list.
 */
package net.velvatec.puff;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.IGNORE;

@Dao
public interface HostDao {
    /**
     * Returns the new uid, or -1 when the HostAndPort is already stored.
     */
    @Insert(onConflict = IGNORE)
    long insert(Host host);

    /**
     * Matches by address text rather than uid, so an address that was never stored changes
     * nothing.
     */
    @Query("UPDATE host SET FailureCount=0 WHERE HostAndPort=:hostAndPort")
    void resetHost(String hostAndPort);

    /**
     * The host with the fewest failures; null when the table is empty.
     */
    @Query("SELECT * FROM host ORDER BY FailureCount ASC LIMIT 1")
    Host pickOneHost();

    @Query("SELECT COUNT(*) FROM host")
    int getCount();

    @Delete
    void delete(Host host);

    /**
     * An unknown uid updates no row.
     */
    @Query("UPDATE host SET FailureCount=FailureCount+1 WHERE uid=:uid")
    void increaseCount(long uid);

    @Query("SELECT * FROM host")
    List<Host> getAll();
}
