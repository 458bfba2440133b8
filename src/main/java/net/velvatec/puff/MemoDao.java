/*
 * Room interface for the memo table, implemented by MemoDao_Impl.
 */
package net.velvatec.puff;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.IGNORE;

@Dao
public interface MemoDao {
    @Query("SELECT * FROM memo ORDER BY stamp DESC")
    List<Memo> getAll();

    @Query("SELECT content FROM memo WHERE uid=:uid")
    String getContent(long uid);

    @Insert(onConflict = IGNORE)
    public long insert(Memo memo);

    /**
     * Applies only when the new stamp is newer than the stored one, so an older or repeated write
     * leaves the memo unchanged.
     */
    @Query("UPDATE memo SET content=:content,stamp=:stamp WHERE uid=:uid AND stamp<:stamp")
    void updateContent(long uid, long stamp, String content);

    @Delete
    void delete(Memo memo);
}
