/*
 * Runs a raw SQLite query built by the caller through Room and returns an int.
 */
package net.velvatec.puff;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.RawQuery;

@Dao
public interface DVacuumDao {
    @RawQuery
    int vacuum(SupportSQLiteQuery query);
}
