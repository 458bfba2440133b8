package net.velvatec.puff;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * Unique index on stamp: MemoDao.insert ignores a memo whose stamp already exists.
 */
@Entity(indices = {@Index(value={"stamp"},unique = true)})
public class Memo {
    @PrimaryKey(autoGenerate = true)
    @NonNull
    public long uid;

    @ColumnInfo(name = "content")
    public String content;

    @ColumnInfo(name = "stamp")
    public long stamp;
}
