/*
 * Implements the ScheduleTeam data-access methods on a Room database. The constructor builds one
 * insertion adapter and three compiled statements once, and later calls share them. Each read
 * method compiles a pooled query, binds the time arguments and copies every cursor row into a new
 * ScheduleTeam. Each write runs in its own transaction, which commits only if the statement
 * returns without throwing. A row counts as valid while ExecTo is later than the given time:
 * updateExpireTime shortens still-open rows to that time, and clearInvalid deletes any row left
 * with ExecTo not after ExecFrom.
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

public class ScheduleTeamDao_Impl implements ScheduleTeamDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfScheduleTeam;

  private final SharedSQLiteStatement __preparedStmtOfClearInvalid;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateExpireTime;

  public ScheduleTeamDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScheduleTeam = new EntityInsertionAdapter<ScheduleTeam>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that breaks a table constraint instead of raising an error, and
        // insertAndReturnId then yields -1 rather than a row id.
        return "INSERT OR IGNORE INTO `ScheduleTeam`(`ExecFrom`,`ExecTo`,`Schema`,`Stamp`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScheduleTeam value) {
        // Parameter positions are 1-based and follow the column order in the INSERT text, so
        // reordering one side without the other would store values in the wrong columns.
        stmt.bindLong(1, value.execFrom);
        stmt.bindLong(2, value.execTo);
        // A null schema is bound as SQL NULL explicitly instead of being passed to bindString.
        if (value.schema == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.schema);
        }
        stmt.bindLong(4, value.stamp);
      }
    };
    // A SharedSQLiteStatement compiles its query once and reuses it across calls; each caller must
    // acquire it before binding and release it afterwards so the next caller can reuse it.
    this.__preparedStmtOfClearInvalid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes rows whose range is empty or reversed, for example ExecFrom=400 with ExecTo=300,
        // or ExecFrom=ExecTo=300.
        final String _query = "DELETE from scheduleteam WHERE ExecTo<=ExecFrom";
        return _query;
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from scheduleteam";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateExpireTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both placeholders receive the same time. With time 300, a row with ExecTo=500 becomes
        // ExecTo=300, and a row already at 300 or below is left untouched.
        final String _query = "UPDATE scheduleteam set ExecTo=? WHERE ExecTo>?";
        return _query;
      }
    };
  }

  @Override
  public long insert(ScheduleTeam schedule) {
    // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction in
    // finally rolls the insert back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfScheduleTeam.insertAndReturnId(schedule);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearInvalid() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearInvalid.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released in finally, after the transaction ends, so it is returned even
      // when execution throws.
      __preparedStmtOfClearInvalid.release(_stmt);
    }
  }

  @Override
  public void clearAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public void updateExpireTime(long currentTime) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateExpireTime.acquire();
    __db.beginTransaction();
    try {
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
  public List<ScheduleTeam> getAll() {
    final String _sql = "SELECT * FROM scheduleteam ORDER BY Stamp DESC";
    // The query has zero bind arguments; the pooled query object is handed back by release in
    // finally, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfExecFrom = _cursor.getColumnIndexOrThrow("ExecFrom");
      final int _cursorIndexOfExecTo = _cursor.getColumnIndexOrThrow("ExecTo");
      final int _cursorIndexOfSchema = _cursor.getColumnIndexOrThrow("Schema");
      final int _cursorIndexOfStamp = _cursor.getColumnIndexOrThrow("Stamp");
      // getCount sizes the list up front; an empty table yields an empty list, not null.
      final List<ScheduleTeam> _result = new ArrayList<ScheduleTeam>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScheduleTeam _item;
        _item = new ScheduleTeam();
        _item.execFrom = _cursor.getLong(_cursorIndexOfExecFrom);
        _item.execTo = _cursor.getLong(_cursorIndexOfExecTo);
        _item.schema = _cursor.getString(_cursorIndexOfSchema);
        _item.stamp = _cursor.getLong(_cursorIndexOfStamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ScheduleTeam> getAllValid(long currentTime) {
    // Keeps only rows whose ExecTo is strictly later than currentTime, newest Stamp first.
    final String _sql = "SELECT * FROM scheduleteam WHERE ExecTo>? ORDER BY Stamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, currentTime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfExecFrom = _cursor.getColumnIndexOrThrow("ExecFrom");
      final int _cursorIndexOfExecTo = _cursor.getColumnIndexOrThrow("ExecTo");
      final int _cursorIndexOfSchema = _cursor.getColumnIndexOrThrow("Schema");
      final int _cursorIndexOfStamp = _cursor.getColumnIndexOrThrow("Stamp");
      final List<ScheduleTeam> _result = new ArrayList<ScheduleTeam>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScheduleTeam _item;
        _item = new ScheduleTeam();
        _item.execFrom = _cursor.getLong(_cursorIndexOfExecFrom);
        _item.execTo = _cursor.getLong(_cursorIndexOfExecTo);
        _item.schema = _cursor.getString(_cursorIndexOfSchema);
        _item.stamp = _cursor.getLong(_cursorIndexOfStamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ScheduleTeam getSchema(long currentTime) {
    // A row matches when currentTime lies in the half-open range from ExecFrom up to ExecTo: with
    // ExecFrom=100 and ExecTo=200, time 100 matches and time 200 does not. LIMIT 1 has no ORDER
    // BY, so SQLite picks which of several overlapping rows comes back.
    final String _sql = "SELECT * from scheduleteam where ExecFrom<=? AND ExecTo>? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, currentTime);
    _statement.bindLong(2, currentTime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfExecFrom = _cursor.getColumnIndexOrThrow("ExecFrom");
      final int _cursorIndexOfExecTo = _cursor.getColumnIndexOrThrow("ExecTo");
      final int _cursorIndexOfSchema = _cursor.getColumnIndexOrThrow("Schema");
      final int _cursorIndexOfStamp = _cursor.getColumnIndexOrThrow("Stamp");
      final ScheduleTeam _result;
      // moveToFirst returns false on an empty result, so the method returns null when no row
      // covers the time.
      if(_cursor.moveToFirst()) {
        _result = new ScheduleTeam();
        _result.execFrom = _cursor.getLong(_cursorIndexOfExecFrom);
        _result.execTo = _cursor.getLong(_cursorIndexOfExecTo);
        _result.schema = _cursor.getString(_cursorIndexOfSchema);
        _result.stamp = _cursor.getLong(_cursorIndexOfStamp);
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
  public ScheduleTeam getItemAfter(long currentStamp) {
    // Returns a row whose Stamp is strictly greater than currentStamp, or null if there is none;
    // the query does not fix which qualifying row is chosen.
    final String _sql = "SELECT * from scheduleteam where Stamp>? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, currentStamp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfExecFrom = _cursor.getColumnIndexOrThrow("ExecFrom");
      final int _cursorIndexOfExecTo = _cursor.getColumnIndexOrThrow("ExecTo");
      final int _cursorIndexOfSchema = _cursor.getColumnIndexOrThrow("Schema");
      final int _cursorIndexOfStamp = _cursor.getColumnIndexOrThrow("Stamp");
      final ScheduleTeam _result;
      if(_cursor.moveToFirst()) {
        _result = new ScheduleTeam();
        _result.execFrom = _cursor.getLong(_cursorIndexOfExecFrom);
        _result.execTo = _cursor.getLong(_cursorIndexOfExecTo);
        _result.schema = _cursor.getString(_cursorIndexOfSchema);
        _result.stamp = _cursor.getLong(_cursorIndexOfStamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
