/*
 * Implements DeviceDao over the RoomDatabase passed to the constructor. The constructor builds one
 * insertion adapter, one deletion adapter and one reusable SharedSQLiteStatement for each fixed
 * UPDATE or DELETE query. Each write method acquires its statement, binds arguments in the order
 * of the SQL placeholders, runs inside a transaction and releases the statement in finally. Each
 * read method builds a RoomSQLiteQuery and then either maps cursor columns by name into Device
 * objects or reads the first column of the first row. It closes the cursor and releases the query
 * in finally.
 */
package net.velvatec.puff;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class DeviceDao_Impl implements DeviceDao {
  // Every statement, query and transaction in this class goes through this database.
  private final RoomDatabase __db;

  // Writes all 17 Device columns with INSERT OR IGNORE. A row whose uid already exists is left
  // unchanged, and its id result is -1.
  private final EntityInsertionAdapter __insertionAdapterOfDevice;

  // Deletes by uid alone, so the other fields of the Device passed in play no part.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDevice;

  // Each shared statement is compiled once and reused. Every use must be bracketed by acquire()
  // and release().
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastValue;

  private final SharedSQLiteStatement __preparedStmtOfAddTotalRecords;

  private final SharedSQLiteStatement __preparedStmtOfResetTotalRecords;

  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRssi;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCtrl;

  private final SharedSQLiteStatement __preparedStmtOfUpdateInfo;

  private final SharedSQLiteStatement __preparedStmtOfUpdateName;

  // Only builds the adapters and statement holders. Nothing runs against the database until a DAO
  // method is called.
  public DeviceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDevice = new EntityInsertionAdapter<Device>(__db) {
      @Override
      public String createQuery() {
        // The column order here must match bind indexes 1 to 17 below. Adding a field means
        // changing both.
        return "INSERT OR IGNORE INTO `Device`(`uid`,`LastValue`,`LastTime`,`TotalRecords`,`TotalWeight`,`rssi`,`team`,`session`,`ctrl`,`InfoTime`,`InfoString`,`Name`,`NameTime`,`tags`,`MinWeight`,`NominalWeight`,`MaxWeight`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Device value) {
        // The int fields are widened and bound with bindLong, because SQLite stores all of them as
        // INTEGER.
        stmt.bindLong(1, value.uid);
        stmt.bindLong(2, value.LastValue);
        stmt.bindLong(3, value.LastTime);
        stmt.bindLong(4, value.TotalRecords);
        stmt.bindLong(5, value.TotalWeight);
        stmt.bindLong(6, value.rssi);
        stmt.bindLong(7, value.team);
        stmt.bindLong(8, value.session);
        stmt.bindLong(9, value.ctrl);
        stmt.bindLong(10, value.InfoTime);
        // Null strings go through bindNull, because bindString does not accept null.
        if (value.InfoString == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.InfoString);
        }
        if (value.Name == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.Name);
        }
        stmt.bindLong(13, value.NameTime);
        if (value.tags == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.tags);
        }
        stmt.bindLong(15, value.MinWeight);
        stmt.bindLong(16, value.NominalWeight);
        stmt.bindLong(17, value.MaxWeight);
      }
    };
    this.__deletionAdapterOfDevice = new EntityDeletionOrUpdateAdapter<Device>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Device` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Device value) {
        // Only the primary key is bound, matching the single placeholder in the DELETE.
        stmt.bindLong(1, value.uid);
      }
    };
    this.__preparedStmtOfUpdateLastValue = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There are ten placeholders. LastTime appears twice, once in SET and once in the WHERE
        // guard, so it is bound at both 1 and 10.
        String _query = "UPDATE device SET LastTime=?,LastValue=?,team=?,session=?,tags=?,MinWeight=?,NominalWeight=?,MaxWeight=? WHERE uid=? AND LastTime<?";
        return _query;
      }
    };
    this.__preparedStmtOfAddTotalRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The totals are increased in place by SQL, so two calls add up without a read before each
        // write.
        String _query = "UPDATE device SET TotalRecords=TotalRecords+?,TotalWeight=TotalWeight+? WHERE uid=? AND session=?";
        return _query;
      }
    };
    this.__preparedStmtOfResetTotalRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Example with tt=100000000 and session 5. A row with session 4 and LastTime 99000000 is
        // reset by the first clause. A row with session 5 and LastTime 56800000 (tt minus
        // 43200000) is reset by the second clause. A row with session 5 and LastTime 60000000 is
        // left unchanged.
        String _query = "UPDATE device SET TotalRecords=0,TotalWeight=0 WHERE uid=? AND ((LastTime<? AND session!=?) OR LastTime<=?-43200000)";
        return _query;
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so every device row is removed.
        String _query = "DELETE FROM device";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRssi = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The rssi and ctrl updates have no timestamp guard: the last call always wins.
        String _query = "UPDATE device SET rssi=? WHERE uid=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCtrl = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "UPDATE device SET ctrl=? WHERE uid=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Uses the same strict-later guard as the name update. InfoTime appears twice, in SET and
        // in WHERE.
        String _query = "UPDATE device SET InfoString=?,InfoTime=? WHERE uid=? AND InfoTime<?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "UPDATE device SET Name=?,NameTime=? WHERE uid=? AND NameTime<?";
        return _query;
      }
    };
  }

  @Override
  public long[] insertAll(final Device... devices) {
    // All the rows are inserted in one transaction. If any bind or insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the whole batch back.
    __db.beginTransaction();
    try {
      // Returns one id per input Device in order, with -1 for each one whose uid already existed.
      long[] _result = __insertionAdapterOfDevice.insertAndReturnIdsArray(devices);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final Device device) {
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when the uid already exists and the insert is ignored.
      long _result = __insertionAdapterOfDevice.insertAndReturnId(device);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Device device) {
    __db.beginTransaction();
    try {
      // handle() returns the number of rows deleted, which is thrown away here, so deleting a
      // missing uid does nothing and reports nothing.
      __deletionAdapterOfDevice.handle(device);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLastValue(final long uid, final long LastTime, final long LastValue,
      final int team, final int session, final String tags, final long MinWeight,
      final long NominalWeight, final long MaxWeight) {
    // The statement is acquired before the transaction begins and released after it ends, so it is
    // returned for reuse even when binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastValue.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Positions 1 to 8 fill the SET list and 9 is uid. Position 10 binds LastTime again for the
      // guard. With a stored LastTime of 1000, a call with 1000 changes nothing and a call with
      // 1001 updates the row.
      _stmt.bindLong(_argIndex, LastTime);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, LastValue);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, team);
      _argIndex = 4;
      _stmt.bindLong(_argIndex, session);
      _argIndex = 5;
      if (tags == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, tags);
      }
      _argIndex = 6;
      _stmt.bindLong(_argIndex, MinWeight);
      _argIndex = 7;
      _stmt.bindLong(_argIndex, NominalWeight);
      _argIndex = 8;
      _stmt.bindLong(_argIndex, MaxWeight);
      _argIndex = 9;
      _stmt.bindLong(_argIndex, uid);
      _argIndex = 10;
      _stmt.bindLong(_argIndex, LastTime);
      // The number of rows affected is thrown away, so the caller cannot tell whether the guard
      // rejected the update or no row exists.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastValue.release(_stmt);
    }
  }

  @Override
  public void addTotalRecords(final long uid, final long addTotalRecords,
      final long addTotalWeight, final int session) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfAddTotalRecords.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The values are bound in SQL order: the two increments, then uid and session for the WHERE
      // clause.
      _stmt.bindLong(_argIndex, addTotalRecords);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, addTotalWeight);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, uid);
      _argIndex = 4;
      _stmt.bindLong(_argIndex, session);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfAddTotalRecords.release(_stmt);
    }
  }

  @Override
  public void resetTotalRecords(final long uid, final long tt, final int session) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetTotalRecords.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // tt is bound twice, at 2 and at 4, because the query uses it once in the strict comparison
      // and once in the subtraction.
      _stmt.bindLong(_argIndex, uid);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, tt);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, session);
      _argIndex = 4;
      _stmt.bindLong(_argIndex, tt);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetTotalRecords.release(_stmt);
    }
  }

  @Override
  public void clearTable() {
    // This statement has no arguments, so it is executed straight away.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTable.release(_stmt);
    }
  }

  @Override
  public void updateRssi(final long uid, final int rssi) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRssi.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The order follows the SQL: the new value at 1 and uid at 2.
      _stmt.bindLong(_argIndex, rssi);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, uid);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateRssi.release(_stmt);
    }
  }

  @Override
  public void updateCtrl(final long uid, final int ctrl) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCtrl.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, ctrl);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, uid);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCtrl.release(_stmt);
    }
  }

  @Override
  public void updateInfo(final long uid, final long InfoTime, final String InfoString) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateInfo.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null InfoString is stored as NULL. The update still depends on InfoTime being later than
      // the stored value.
      if (InfoString == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, InfoString);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, InfoTime);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, uid);
      _argIndex = 4;
      _stmt.bindLong(_argIndex, InfoTime);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateInfo.release(_stmt);
    }
  }

  @Override
  public void updateName(final long uid, final long NameTime, final String Name) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateName.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null Name is stored as NULL. Position 4 repeats NameTime for the strict-later guard.
      if (Name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, Name);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, NameTime);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, uid);
      _argIndex = 4;
      _stmt.bindLong(_argIndex, NameTime);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateName.release(_stmt);
    }
  }

  @Override
  public List<Device> getAll(final long time) {
    final String _sql = "SELECT * FROM device WHERE LastTime>=? OR InfoTime>=? ORDER by Name";
    // The 2 reserves two argument slots, one for each side of the OR, and both get the same time.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, time);
    _argIndex = 2;
    _statement.bindLong(_argIndex, time);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once by name before the loop. getColumnIndexOrThrow throws if
      // the schema lacks a column.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfLastValue = _cursor.getColumnIndexOrThrow("LastValue");
      final int _cursorIndexOfLastTime = _cursor.getColumnIndexOrThrow("LastTime");
      final int _cursorIndexOfTotalRecords = _cursor.getColumnIndexOrThrow("TotalRecords");
      final int _cursorIndexOfTotalWeight = _cursor.getColumnIndexOrThrow("TotalWeight");
      final int _cursorIndexOfRssi = _cursor.getColumnIndexOrThrow("rssi");
      final int _cursorIndexOfTeam = _cursor.getColumnIndexOrThrow("team");
      final int _cursorIndexOfSession = _cursor.getColumnIndexOrThrow("session");
      final int _cursorIndexOfCtrl = _cursor.getColumnIndexOrThrow("ctrl");
      final int _cursorIndexOfInfoTime = _cursor.getColumnIndexOrThrow("InfoTime");
      final int _cursorIndexOfInfoString = _cursor.getColumnIndexOrThrow("InfoString");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("Name");
      final int _cursorIndexOfNameTime = _cursor.getColumnIndexOrThrow("NameTime");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfMinWeight = _cursor.getColumnIndexOrThrow("MinWeight");
      final int _cursorIndexOfNominalWeight = _cursor.getColumnIndexOrThrow("NominalWeight");
      final int _cursorIndexOfMaxWeight = _cursor.getColumnIndexOrThrow("MaxWeight");
      // The list is pre-sized to the row count, and an empty result gives an empty list rather
      // than null.
      final List<Device> _result = new ArrayList<Device>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Device _item;
        _item = new Device();
        // Each field is read with the getter that matches its Java type. String columns come back
        // null where the database holds NULL.
        _item.uid = _cursor.getLong(_cursorIndexOfUid);
        _item.LastValue = _cursor.getLong(_cursorIndexOfLastValue);
        _item.LastTime = _cursor.getLong(_cursorIndexOfLastTime);
        _item.TotalRecords = _cursor.getLong(_cursorIndexOfTotalRecords);
        _item.TotalWeight = _cursor.getLong(_cursorIndexOfTotalWeight);
        _item.rssi = _cursor.getInt(_cursorIndexOfRssi);
        _item.team = _cursor.getInt(_cursorIndexOfTeam);
        _item.session = _cursor.getInt(_cursorIndexOfSession);
        _item.ctrl = _cursor.getInt(_cursorIndexOfCtrl);
        _item.InfoTime = _cursor.getLong(_cursorIndexOfInfoTime);
        _item.InfoString = _cursor.getString(_cursorIndexOfInfoString);
        _item.Name = _cursor.getString(_cursorIndexOfName);
        _item.NameTime = _cursor.getLong(_cursorIndexOfNameTime);
        _item.tags = _cursor.getString(_cursorIndexOfTags);
        _item.MinWeight = _cursor.getLong(_cursorIndexOfMinWeight);
        _item.NominalWeight = _cursor.getLong(_cursorIndexOfNominalWeight);
        _item.MaxWeight = _cursor.getLong(_cursorIndexOfMaxWeight);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query is released back to Room even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Device> loadAllByIds(final int[] uids) {
    // Builds one placeholder for each id. For example, ids {3, 7} give "uid IN (?,?)", and an
    // empty array gives an empty IN list, which matches no rows.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM device WHERE uid IN (");
    final int _inputSize = uids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // The argument count equals the number of ids, because the SQL has no other placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each int id is widened to long and bound at positions 1 to n, in array order.
    for (int _item : uids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfLastValue = _cursor.getColumnIndexOrThrow("LastValue");
      final int _cursorIndexOfLastTime = _cursor.getColumnIndexOrThrow("LastTime");
      final int _cursorIndexOfTotalRecords = _cursor.getColumnIndexOrThrow("TotalRecords");
      final int _cursorIndexOfTotalWeight = _cursor.getColumnIndexOrThrow("TotalWeight");
      final int _cursorIndexOfRssi = _cursor.getColumnIndexOrThrow("rssi");
      final int _cursorIndexOfTeam = _cursor.getColumnIndexOrThrow("team");
      final int _cursorIndexOfSession = _cursor.getColumnIndexOrThrow("session");
      final int _cursorIndexOfCtrl = _cursor.getColumnIndexOrThrow("ctrl");
      final int _cursorIndexOfInfoTime = _cursor.getColumnIndexOrThrow("InfoTime");
      final int _cursorIndexOfInfoString = _cursor.getColumnIndexOrThrow("InfoString");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("Name");
      final int _cursorIndexOfNameTime = _cursor.getColumnIndexOrThrow("NameTime");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfMinWeight = _cursor.getColumnIndexOrThrow("MinWeight");
      final int _cursorIndexOfNominalWeight = _cursor.getColumnIndexOrThrow("NominalWeight");
      final int _cursorIndexOfMaxWeight = _cursor.getColumnIndexOrThrow("MaxWeight");
      // The rows come back in whatever order SQLite returns them, not in the order of the ids
      // given.
      final List<Device> _result = new ArrayList<Device>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Device _item_1;
        _item_1 = new Device();
        _item_1.uid = _cursor.getLong(_cursorIndexOfUid);
        _item_1.LastValue = _cursor.getLong(_cursorIndexOfLastValue);
        _item_1.LastTime = _cursor.getLong(_cursorIndexOfLastTime);
        _item_1.TotalRecords = _cursor.getLong(_cursorIndexOfTotalRecords);
        _item_1.TotalWeight = _cursor.getLong(_cursorIndexOfTotalWeight);
        _item_1.rssi = _cursor.getInt(_cursorIndexOfRssi);
        _item_1.team = _cursor.getInt(_cursorIndexOfTeam);
        _item_1.session = _cursor.getInt(_cursorIndexOfSession);
        _item_1.ctrl = _cursor.getInt(_cursorIndexOfCtrl);
        _item_1.InfoTime = _cursor.getLong(_cursorIndexOfInfoTime);
        _item_1.InfoString = _cursor.getString(_cursorIndexOfInfoString);
        _item_1.Name = _cursor.getString(_cursorIndexOfName);
        _item_1.NameTime = _cursor.getLong(_cursorIndexOfNameTime);
        _item_1.tags = _cursor.getString(_cursorIndexOfTags);
        _item_1.MinWeight = _cursor.getLong(_cursorIndexOfMinWeight);
        _item_1.NominalWeight = _cursor.getLong(_cursorIndexOfNominalWeight);
        _item_1.MaxWeight = _cursor.getLong(_cursorIndexOfMaxWeight);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getUID(final long uid) {
    final String _sql = "SELECT uid FROM device WHERE uid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      // Returns the stored uid, or 0 when no row matches. A result of 0 also occurs when the
      // stored uid is itself 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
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
  public int getTotalRecords(final long uid) {
    final String _sql = "SELECT TotalRecords FROM device WHERE uid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // Returns 0 when the device is missing, the same value a device whose totals were just reset
      // returns.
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
  public long getLastTime(final long uid) {
    final String _sql = "SELECT LastTime FROM device WHERE uid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      // Returns 0 when the device is missing, which is earlier than any positive time passed to
      // the guarded updates.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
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
  public String getName(final long uid) {
    final String _sql = "SELECT Name FROM device WHERE uid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      // Returns null both when the device is missing and when its Name is NULL.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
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
