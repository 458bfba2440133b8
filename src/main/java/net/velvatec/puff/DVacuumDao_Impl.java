/*
 * Runs a raw query that the caller builds against the shared database, and returns the first
 * column of the first row as an int.
 */
package net.velvatec.puff;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

/**
 * Room implementation of DVacuumDao. The caller's statement runs as given, outside any
 * transaction, so VACUUM can run.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class DVacuumDao_Impl implements DVacuumDao {
  private final RoomDatabase __db;

  public DVacuumDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public int vacuum(SupportSQLiteQuery query) {
    final SupportSQLiteQuery _internalQuery = query;
    // The cursor is closed in finally, even when reading throws. The query object belongs to the
    // caller and is not released here.
    final Cursor _cursor = __db.query(_internalQuery);
    try {
      final int _result;
      // VACUUM yields no row, which reads as 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
