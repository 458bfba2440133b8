package net.velvatec.puff;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "errlog")
class ErrLog {
    /**
     * With autoGenerate, a Serial of 0 is treated as unset, so each insert gets a new key.
     */
    @PrimaryKey(autoGenerate = true)
    public long Serial=0;
    public long LogTime;
    public String LogText;
    public int LogLevel;
}
