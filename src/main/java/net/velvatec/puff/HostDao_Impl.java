/*
 * Implements HostDao on the shared RoomDatabase. The constructor builds four statement holders
 * once: an insert adapter, a delete adapter and two prepared UPDATEs. The write methods acquire
 * one of these, bind it, run it in a transaction and release it. Reads use pooled RoomSQLiteQuery
 * objects and map cursor rows into new Host objects. increaseCount and resetHost write the
 * FailureCount values that pickOneHost sorts by.
 */
package net.velvatec.puff;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of HostDao. Each write runs in its own transaction, and each read closes
 * its cursor and releases its query in finally.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class HostDao_Impl implements HostDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfHost;

  // Deletion needs only uid, so a Host that carries just the right uid removes the row.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfHost;

  private final SharedSQLiteStatement __preparedStmtOfResetHost;

  private final SharedSQLiteStatement __preparedStmtOfIncreaseCount;

  public HostDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHost = new EntityInsertionAdapter<Host>(__db) {
      @Override
      public String createQuery() {
        // A uid of 0 is bound as NULL, so the database assigns the key. OR IGNORE skips a row
        // whose HostAndPort is already stored, and insertAndReturnId then gives -1.
        return "INSERT OR IGNORE INTO `Host`(`uid`,`HostAndPort`,`FailureCount`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Host value) {
        // A nonzero uid is kept as the key. If that uid is already stored, OR IGNORE skips the row
        // as well.
        stmt.bindLong(1, value.uid);
        if (value.hostAndPort == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.hostAndPort);
        }
        // failureCount is stored as given, which is 0 for a freshly constructed Host.
        stmt.bindLong(3, value.failureCount);
      }
    };
    // Deletion matches on uid alone.
    this.__deletionAdapterOfHost = new EntityDeletionOrUpdateAdapter<Host>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Host` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Host value) {
        stmt.bindLong(1, value.uid);
      }
    };
    this.__preparedStmtOfResetHost = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE host SET FailureCount=0 WHERE HostAndPort=?";
        return _query;
      }
    };
    this.__preparedStmtOfIncreaseCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE host SET FailureCount=FailureCount+1 WHERE uid=?";
        return _query;
      }
    };
  }

  @Override
  public long insert(Host host) {
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when the address or the uid was already present and nothing
      // changed.
      long _result = __insertionAdapterOfHost.insertAndReturnId(host);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Host host) {
    __db.beginTransaction();
    try {
      // A Host whose uid is not stored leaves the table unchanged.
      __deletionAdapterOfHost.handle(host);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void resetHost(String hostAndPort) {
    // The statement is acquired before the transaction and released after it ends, so it goes back
    // to its holder on every path, including a failed update.
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetHost.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null address binds NULL, and HostAndPort=NULL is never true in SQL, so no row is reset.
      if (hostAndPort == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, hostAndPort);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetHost.release(_stmt);
    }
  }

  @Override
  public void increaseCount(long uid) {
    // Follows the same acquire, bind, execute and release order as resetHost.
    final SupportSQLiteStatement _stmt = __preparedStmtOfIncreaseCount.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, uid);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfIncreaseCount.release(_stmt);
    }
  }

  @Override
  public Host pickOneHost() {
    // The query sets no order among hosts with equal FailureCount.
    final String _sql = "SELECT * FROM host ORDER BY FailureCount ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are looked up before moveToFirst, so a table missing one of these columns
      // throws even when it is empty.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfHostAndPort = _cursor.getColumnIndexOrThrow("HostAndPort");
      final int _cursorIndexOfFailureCount = _cursor.getColumnIndexOrThrow("FailureCount");
      final Host _result;
      if(_cursor.moveToFirst()) {
        _result = new Host();
        _result.uid = _cursor.getLong(_cursorIndexOfUid);
        _result.hostAndPort = _cursor.getString(_cursorIndexOfHostAndPort);
        _result.failureCount = _cursor.getInt(_cursorIndexOfFailureCount);
      } else {
        // An empty table gives null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount() {
    final String _sql = "SELECT COUNT(*) FROM host";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) always yields one row, so the 0 branch is reached only if the cursor is empty.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Host> getAll() {
    final String _sql = "SELECT * FROM host";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfHostAndPort = _cursor.getColumnIndexOrThrow("HostAndPort");
      final int _cursorIndexOfFailureCount = _cursor.getColumnIndexOrThrow("FailureCount");
      // An empty table gives an empty list, never null.
      final List<Host> _result = new ArrayList<Host>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Host _item;
        _item = new Host();
        _item.uid = _cursor.getLong(_cursorIndexOfUid);
        _item.hostAndPort = _cursor.getString(_cursorIndexOfHostAndPort);
        _item.failureCount = _cursor.getInt(_cursorIndexOfFailureCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
