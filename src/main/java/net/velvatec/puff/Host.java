/*
 * A Room entity for one peer address and its failure tally, which HostDao orders by when choosing
 * a peer.
 */
package net.velvatec.puff;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

/**
 * A peer address "host:port". The unique index on HostAndPort makes HostDao.insert ignore an
 * address already stored.
 */
@Entity(indices = {@Index(value = {"HostAndPort"}, unique = true)})
class Host {
    // A uid of 0 lets the database assign the key on insert.
    @PrimaryKey(autoGenerate = true)
    public long uid;

    @ColumnInfo(name = "HostAndPort")
    public String hostAndPort;

    @ColumnInfo(name = "FailureCount")
    public int failureCount;
}
