/*
 * Room queries for errlog. Inserts ignore conflicting keys, getAll returns entries at or after the
 * given time with the newest first, and getCount counts all rows.
 */
package net.velvatec.puff;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface ErrLogDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long[] insertAll(ErrLog... logs);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(ErrLog log);

    @Query("SELECT * FROM errlog WHERE LogTime>=:time ORDER by LogTime DESC")
    List<ErrLog> getAll(long time);

    @Query("SELECT COUNT(*) FROM errlog")
    int getCount();
}
