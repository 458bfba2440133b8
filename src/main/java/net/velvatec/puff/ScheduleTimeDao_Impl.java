/*
 * Implements the ScheduleTime data-access methods on a Room database: an insertion adapter and two
 * compiled statements built in the constructor serve the writes, and per-call pooled queries map
 * each cursor row to a new ScheduleTime. A row is current when the given time falls in the
 * half-open range from ExecFrom up to ExecTo. updateExpireTime and clearInvalid work as a pair:
 * the first clamps open ranges to the given time, and the second deletes ranges that end up empty.
 * Each write runs in its own transaction that commits only when no exception escapes.
 */
package net.velvatec.puff;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ScheduleTimeDao_Impl implements ScheduleTimeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfScheduleTime;

  private final SharedSQLiteStatement __preparedStmtOfClearInvalid;

  private final SharedSQLiteStatement __preparedStmtOfUpdateExpireTime;

  public ScheduleTimeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScheduleTime = new EntityInsertionAdapter<ScheduleTime>(__db) {
      @Override
      public String createQuery() {
        // With OR IGNORE, a second row carrying an existing HourMinFrom and HourMinTo pair, the
        // entity's composite primary key, is skipped, and insertAndReturnId returns -1.
        return "INSERT OR IGNORE INTO `ScheduleTime`(`HourMinFrom`,`HourMinTo`,`ExecFrom`,`ExecTo`,`Stamp`,`Session`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScheduleTime value) {
        // hourMinFrom, hourMinTo and session are ints widened to long for bindLong. Positions 1 to
        // 6 must match the column list in the INSERT text.
        stmt.bindLong(1, value.hourMinFrom);
        stmt.bindLong(2, value.hourMinTo);
        stmt.bindLong(3, value.execFrom);
        stmt.bindLong(4, value.execTo);
        stmt.bindLong(5, value.stamp);
        stmt.bindLong(6, value.session);
      }
    };
    // Compiled once and reused across calls; acquire hands out the statement and release must
    // return it before another caller can reuse it.
    this.__preparedStmtOfClearInvalid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Catches rows left empty by updateExpireTime: ExecFrom=400 clamped to ExecTo=300 is
        // removed, while 200 to 300 stays.
        final String _query = "DELETE from scheduletime WHERE ExecTo<=ExecFrom";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateExpireTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With time 300, ExecTo=500 becomes 300, and rows already ending at or before 300 keep
        // their value.
        final String _query = "UPDATE scheduletime set ExecTo=? WHERE ExecTo>?";
        return _query;
      }
    };
  }

  @Override
  public long insert(ScheduleTime scheduleTime) {
    // An exception from insertAndReturnId skips setTransactionSuccessful, so endTransaction rolls
    // the insert back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfScheduleTime.insertAndReturnId(scheduleTime);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearInvalid() {
    // The statement is acquired before the transaction opens and released in finally, so it is
    // returned even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearInvalid.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearInvalid.release(_stmt);
    }
  }

  @Override
  public void updateExpireTime(long currentTime) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateExpireTime.acquire();
    __db.beginTransaction();
    try {
      // The same time fills both placeholders, first as the new ExecTo and then as the threshold
      // in the WHERE clause.
      _stmt.bindLong(1, currentTime);
      _stmt.bindLong(2, currentTime);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateExpireTime.release(_stmt);
    }
  }

  @Override
  public List<ScheduleTime> getAll() {
    // This is the only list query with a cap: it returns at most the ten rows with the largest
    // Stamp.
    final String _sql = "SELECT * FROM scheduletime ORDER BY Stamp DESC LIMIT 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfHourMinFrom = _cursor.getColumnIndexOrThrow("HourMinFrom");
      final int _cursorIndexOfHourMinTo = _cursor.getColumnIndexOrThrow("HourMinTo");
      final int _cursorIndexOfExecFrom = _cursor.getColumnIndexOrThrow("ExecFrom");
      final int _cursorIndexOfExecTo = _cursor.getColumnIndexOrThrow("ExecTo");
      final int _cursorIndexOfStamp = _cursor.getColumnIndexOrThrow("Stamp");
      final int _cursorIndexOfSession = _cursor.getColumnIndexOrThrow("Session");
      // getCount presizes the list; no matching rows gives an empty list, not null.
      final List<ScheduleTime> _result = new ArrayList<ScheduleTime>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScheduleTime _item;
        _item = new ScheduleTime();
        // The column indices looked up once above are reused for every row, and getInt matches the
        // int-typed fields.
        _item.hourMinFrom = _cursor.getInt(_cursorIndexOfHourMinFrom);
        _item.hourMinTo = _cursor.getInt(_cursorIndexOfHourMinTo);
        _item.execFrom = _cursor.getLong(_cursorIndexOfExecFrom);
        _item.execTo = _cursor.getLong(_cursorIndexOfExecTo);
        _item.stamp = _cursor.getLong(_cursorIndexOfStamp);
        _item.session = _cursor.getInt(_cursorIndexOfSession);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ScheduleTime> getAllValid(long currentTime) {
    // Keeps only rows whose ExecTo is strictly later than currentTime, newest Stamp first, with no
    // row cap.
    final String _sql = "SELECT * FROM scheduletime WHERE ExecTo>? ORDER BY Stamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, currentTime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfHourMinFrom = _cursor.getColumnIndexOrThrow("HourMinFrom");
      final int _cursorIndexOfHourMinTo = _cursor.getColumnIndexOrThrow("HourMinTo");
      final int _cursorIndexOfExecFrom = _cursor.getColumnIndexOrThrow("ExecFrom");
      final int _cursorIndexOfExecTo = _cursor.getColumnIndexOrThrow("ExecTo");
      final int _cursorIndexOfStamp = _cursor.getColumnIndexOrThrow("Stamp");
      final int _cursorIndexOfSession = _cursor.getColumnIndexOrThrow("Session");
      final List<ScheduleTime> _result = new ArrayList<ScheduleTime>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScheduleTime _item;
        _item = new ScheduleTime();
        _item.hourMinFrom = _cursor.getInt(_cursorIndexOfHourMinFrom);
        _item.hourMinTo = _cursor.getInt(_cursorIndexOfHourMinTo);
        _item.execFrom = _cursor.getLong(_cursorIndexOfExecFrom);
        _item.execTo = _cursor.getLong(_cursorIndexOfExecTo);
        _item.stamp = _cursor.getLong(_cursorIndexOfStamp);
        _item.session = _cursor.getInt(_cursorIndexOfSession);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ScheduleTime getFirstSession(long currentTime) {
    // There is no LIMIT: several rows may match, but only the first one the cursor yields is
    // mapped. The result is null when no Session=1 row covers currentTime.
    final String _sql = "SELECT * from scheduletime where ExecFrom<=? AND ExecTo>? AND Session=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, currentTime);
    _statement.bindLong(2, currentTime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfHourMinFrom = _cursor.getColumnIndexOrThrow("HourMinFrom");
      final int _cursorIndexOfHourMinTo = _cursor.getColumnIndexOrThrow("HourMinTo");
      final int _cursorIndexOfExecFrom = _cursor.getColumnIndexOrThrow("ExecFrom");
      final int _cursorIndexOfExecTo = _cursor.getColumnIndexOrThrow("ExecTo");
      final int _cursorIndexOfStamp = _cursor.getColumnIndexOrThrow("Stamp");
      final int _cursorIndexOfSession = _cursor.getColumnIndexOrThrow("Session");
      final ScheduleTime _result;
      if(_cursor.moveToFirst()) {
        _result = new ScheduleTime();
        _result.hourMinFrom = _cursor.getInt(_cursorIndexOfHourMinFrom);
        _result.hourMinTo = _cursor.getInt(_cursorIndexOfHourMinTo);
        _result.execFrom = _cursor.getLong(_cursorIndexOfExecFrom);
        _result.execTo = _cursor.getLong(_cursorIndexOfExecTo);
        _result.stamp = _cursor.getLong(_cursorIndexOfStamp);
        _result.session = _cursor.getInt(_cursorIndexOfSession);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ScheduleTime> getScheduleTime(long currentTime) {
    // Uses the same half-open test without the Session filter, so covering rows of every session
    // are returned. For time 150, rows spanning 100 to 200 and 0 to 151 match, and 150 to 150 does
    // not.
    final String _sql = "SELECT * from scheduletime where ExecFrom<=? AND ExecTo>?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, currentTime);
    _statement.bindLong(2, currentTime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfHourMinFrom = _cursor.getColumnIndexOrThrow("HourMinFrom");
      final int _cursorIndexOfHourMinTo = _cursor.getColumnIndexOrThrow("HourMinTo");
      final int _cursorIndexOfExecFrom = _cursor.getColumnIndexOrThrow("ExecFrom");
      final int _cursorIndexOfExecTo = _cursor.getColumnIndexOrThrow("ExecTo");
      final int _cursorIndexOfStamp = _cursor.getColumnIndexOrThrow("Stamp");
      final int _cursorIndexOfSession = _cursor.getColumnIndexOrThrow("Session");
      final List<ScheduleTime> _result = new ArrayList<ScheduleTime>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScheduleTime _item;
        _item = new ScheduleTime();
        _item.hourMinFrom = _cursor.getInt(_cursorIndexOfHourMinFrom);
        _item.hourMinTo = _cursor.getInt(_cursorIndexOfHourMinTo);
        _item.execFrom = _cursor.getLong(_cursorIndexOfExecFrom);
        _item.execTo = _cursor.getLong(_cursorIndexOfExecTo);
        _item.stamp = _cursor.getLong(_cursorIndexOfStamp);
        _item.session = _cursor.getInt(_cursorIndexOfSession);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to its pool, and both steps run even if a
      // column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
