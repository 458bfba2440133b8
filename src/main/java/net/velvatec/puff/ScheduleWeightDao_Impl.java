/*
 * Implements ScheduleWeightDao on a RoomDatabase. Write methods acquire a shared prepared
 * statement, bind parameters, then run it inside a transaction that commits only when
 * setTransactionSuccessful was reached. The statement is released in finally so it can be reused.
 * Read methods bind parameters to a pooled RoomSQLiteQuery, copy each cursor row field by field
 * into a new ScheduleWeight, and close the cursor and release the query on every path.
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

public class ScheduleWeightDao_Impl implements ScheduleWeightDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfScheduleWeight;

  private final SharedSQLiteStatement __preparedStmtOfClearBadItem;

  private final SharedSQLiteStatement __preparedStmtOfSetMacEndTime;

  public ScheduleWeightDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the eight columns in the order listed in the INSERT; only tags is checked for null and
    // stored as SQL NULL.
    this.__insertionAdapterOfScheduleWeight = new EntityInsertionAdapter<ScheduleWeight>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE matches the REPLACE conflict strategy: a row that clashes on a unique
        // or primary key is deleted and the new one is written.
        return "INSERT OR REPLACE INTO `ScheduleWeight`(`MinWeight`,`NominalWeight`,`MaxWeight`,`mac`,`ExecFrom`,`ExecTo`,`Stamp`,`Tags`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScheduleWeight value) {
        stmt.bindLong(1, value.minWeight);
        stmt.bindLong(2, value.nominalWeight);
        stmt.bindLong(3, value.maxWeight);
        stmt.bindLong(4, value.mac);
        stmt.bindLong(5, value.execFrom);
        stmt.bindLong(6, value.execTo);
        stmt.bindLong(7, value.stamp);
        if (value.tags == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.tags);
        }
      }
    };
    this.__preparedStmtOfClearBadItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from ScheduleWeight where ExecFrom>=ExecTo";
        return _query;
      }
    };
    // The same endTime fills both the first and the third placeholder.
    this.__preparedStmtOfSetMacEndTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE ScheduleWeight set ExecTo=? WHERE mac=? AND ExecTo>?";
        return _query;
      }
    };
  }

  @Override
  public long insert(ScheduleWeight weight) {
    // insertAndReturnId yields the SQLite row id of the written row. If it throws, endTransaction
    // runs without the success flag and the insert is rolled back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfScheduleWeight.insertAndReturnId(weight);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearBadItem() {
    // Acquired before the transaction begins and released after it ends, so the shared statement
    // is returned even when execution fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearBadItem.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearBadItem.release(_stmt);
    }
  }

  @Override
  public void setMacEndTime(long macNumber, long endTime) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetMacEndTime.acquire();
    __db.beginTransaction();
    try {
      // Parameters follow the placeholder order: endTime, macNumber, endTime again, e.g. endTime
      // 500 sets ExecTo to 500 only on rows whose ExecTo is above 500.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, endTime);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, macNumber);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, endTime);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetMacEndTime.release(_stmt);
    }
  }

  @Override
  public List<ScheduleWeight> getAll(long time) {
    final String _sql = "SELECT * FROM ScheduleWeight WHERE ExecTo>=? ORDER BY Stamp DESC";
    // The 1 is the number of bind arguments the pooled query must hold.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, time);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each lookup throws IllegalArgumentException if the column is missing from the result.
      final int _cursorIndexOfMinWeight = _cursor.getColumnIndexOrThrow("MinWeight");
      final int _cursorIndexOfNominalWeight = _cursor.getColumnIndexOrThrow("NominalWeight");
      final int _cursorIndexOfMaxWeight = _cursor.getColumnIndexOrThrow("MaxWeight");
      final int _cursorIndexOfMac = _cursor.getColumnIndexOrThrow("mac");
      final int _cursorIndexOfExecFrom = _cursor.getColumnIndexOrThrow("ExecFrom");
      final int _cursorIndexOfExecTo = _cursor.getColumnIndexOrThrow("ExecTo");
      final int _cursorIndexOfStamp = _cursor.getColumnIndexOrThrow("Stamp");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("Tags");
      // Presized to the row count; no matching rows gives an empty list, never null.
      final List<ScheduleWeight> _result = new ArrayList<ScheduleWeight>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScheduleWeight _item;
        _item = new ScheduleWeight();
        _item.minWeight = _cursor.getLong(_cursorIndexOfMinWeight);
        _item.nominalWeight = _cursor.getLong(_cursorIndexOfNominalWeight);
        _item.maxWeight = _cursor.getLong(_cursorIndexOfMaxWeight);
        _item.mac = _cursor.getLong(_cursorIndexOfMac);
        _item.execFrom = _cursor.getLong(_cursorIndexOfExecFrom);
        _item.execTo = _cursor.getLong(_cursorIndexOfExecTo);
        _item.stamp = _cursor.getLong(_cursorIndexOfStamp);
        // A NULL Tags column comes back as a null string.
        _item.tags = _cursor.getString(_cursorIndexOfTags);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ScheduleWeight get(long macNumber, long time) {
    final String _sql = "SELECT * from ScheduleWeight where ExecFrom<=? AND ExecTo>? AND mac=? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, time);
    _argIndex = 2;
    _statement.bindLong(_argIndex, time);
    _argIndex = 3;
    _statement.bindLong(_argIndex, macNumber);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMinWeight = _cursor.getColumnIndexOrThrow("MinWeight");
      final int _cursorIndexOfNominalWeight = _cursor.getColumnIndexOrThrow("NominalWeight");
      final int _cursorIndexOfMaxWeight = _cursor.getColumnIndexOrThrow("MaxWeight");
      final int _cursorIndexOfMac = _cursor.getColumnIndexOrThrow("mac");
      final int _cursorIndexOfExecFrom = _cursor.getColumnIndexOrThrow("ExecFrom");
      final int _cursorIndexOfExecTo = _cursor.getColumnIndexOrThrow("ExecTo");
      final int _cursorIndexOfStamp = _cursor.getColumnIndexOrThrow("Stamp");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("Tags");
      final ScheduleWeight _result;
      // Only the first row is read; an empty result returns null.
      if(_cursor.moveToFirst()) {
        _result = new ScheduleWeight();
        _result.minWeight = _cursor.getLong(_cursorIndexOfMinWeight);
        _result.nominalWeight = _cursor.getLong(_cursorIndexOfNominalWeight);
        _result.maxWeight = _cursor.getLong(_cursorIndexOfMaxWeight);
        _result.mac = _cursor.getLong(_cursorIndexOfMac);
        _result.execFrom = _cursor.getLong(_cursorIndexOfExecFrom);
        _result.execTo = _cursor.getLong(_cursorIndexOfExecTo);
        _result.stamp = _cursor.getLong(_cursorIndexOfStamp);
        _result.tags = _cursor.getString(_cursorIndexOfTags);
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
