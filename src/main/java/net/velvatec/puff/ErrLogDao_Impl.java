/*
 * Writes device error log lines to the ErrLog table and reads them back. Inserts go through one
 * insertion adapter, which binds the four ErrLog fields into an INSERT OR IGNORE. Reads acquire a
 * pooled RoomSQLiteQuery, bind any time bound, and map each cursor row into a new ErrLog before
 * releasing the query. Every call goes through the single RoomDatabase passed to the constructor.
 */
package net.velvatec.puff;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of ErrLogDao. Each write runs in its own transaction, and each read closes
 * its cursor and releases its query in finally.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class ErrLogDao_Impl implements ErrLogDao {
  private final RoomDatabase __db;

  // insertAll and insert both use this adapter: it supplies the insert SQL and binds one ErrLog
  // per execution.
  private final EntityInsertionAdapter __insertionAdapterOfErrLog;

  public ErrLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfErrLog = new EntityInsertionAdapter<ErrLog>(__db) {
      @Override
      public String createQuery() {
        // The key is Serial plus LogTime, so a second log for the same device and time is skipped
        // and its id comes back as -1.
        return "INSERT OR IGNORE INTO `ErrLog`(`Serial`,`LogTime`,`LogText`,`LogLevel`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ErrLog value) {
        stmt.bindLong(1, value.Serial);
        stmt.bindLong(2, value.LogTime);
        // bindString does not accept null, so a missing LogText is bound as SQL NULL instead.
        if (value.LogText == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.LogText);
        }
        stmt.bindLong(4, value.LogLevel);
      }
    };
  }

  @Override
  public long[] insertAll(ErrLog... logs) {
    // Returns one row id per log, in argument order. A log skipped by OR IGNORE shows as -1 in its
    // slot; for example, a fresh log A and a duplicate log B give {idA, -1}. If an insert throws,
    // the transaction ends without success and no log is kept.
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfErrLog.insertAndReturnIdsArray(logs);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(ErrLog log) {
    // This is the single-log form of insertAll, with the same transaction handling; the result is
    // the row id that SQLite assigned.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfErrLog.insertAndReturnId(log);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ErrLog> getAll(long time) {
    // time is an inclusive lower bound on LogTime, and the rows come back newest first. With time
    // 1000, rows at 1500 and 1000 return in that order, and a row at 999 is left out.
    final String _sql = "SELECT * FROM errlog WHERE LogTime>=? ORDER by LogTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, time);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSerial = _cursor.getColumnIndexOrThrow("Serial");
      final int _cursorIndexOfLogTime = _cursor.getColumnIndexOrThrow("LogTime");
      final int _cursorIndexOfLogText = _cursor.getColumnIndexOrThrow("LogText");
      final int _cursorIndexOfLogLevel = _cursor.getColumnIndexOrThrow("LogLevel");
      final List<ErrLog> _result = new ArrayList<ErrLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ErrLog _item;
        _item = new ErrLog();
        _item.Serial = _cursor.getLong(_cursorIndexOfSerial);
        _item.LogTime = _cursor.getLong(_cursorIndexOfLogTime);
        _item.LogText = _cursor.getString(_cursorIndexOfLogText);
        _item.LogLevel = _cursor.getInt(_cursorIndexOfLogLevel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount() {
    // COUNT(*) always yields one row, so the 0 branch is reached only if the cursor is empty.
    final String _sql = "SELECT COUNT(*) FROM errlog";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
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
}
