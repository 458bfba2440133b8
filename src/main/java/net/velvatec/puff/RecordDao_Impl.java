/*
 * Stores weighing records in the Record table and answers the statistics queries over them. Write
 * statements are built once in the constructor, and each write call runs in its own transaction.
 * Most reads take a half-open window: Time >= oldday and Time < exptime, so back-to-back windows
 * never share a record. Reads either map rows into new Record objects or return one aggregate. The
 * aggregates come in three families, grouped by team, by tag pattern or by device serial. Each
 * family has a count, a weight sum and a count of readings outside MinWeight..MaxWeight, and the
 * same window can be passed to all of them.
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
 * Room implementation of RecordDao against the Record table as AppDatabase_Impl creates it. Every
 * write runs in its own transaction, and every read closes its cursor and releases its query in
 * finally. Cursor columns are looked up by the names the table declares (team, session, tags),
 * which SQLite reports whatever case the query writes them in.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class RecordDao_Impl implements RecordDao {
  private final RoomDatabase __db;

  // insertAll reuses this single adapter for every record in its array.
  private final EntityInsertionAdapter __insertionAdapterOfRecord;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRecord;

  private final SharedSQLiteStatement __preparedStmtOfUpdateWeightAndTags;

  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  public RecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR IGNORE skips a record whose Serial and Time are already stored; its id comes back as -1.
    this.__insertionAdapterOfRecord = new EntityInsertionAdapter<Record>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `Record`(`Serial`,`Time`,`Value`,`team`,`session`,`tags`,`MinWeight`,`NominalWeight`,`MaxWeight`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Record value) {
        // The bind positions must follow the column list in createQuery. A new column means
        // changing both the list and these positions together.
        stmt.bindLong(1, value.Serial);
        stmt.bindLong(2, value.Time);
        stmt.bindLong(3, value.Value);
        stmt.bindLong(4, value.team);
        stmt.bindLong(5, value.session);
        // Tags is the only nullable column. The untagged queries below treat NULL and "" alike, so
        // either form counts as having no tags.
        if (value.tags == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.tags);
        }
        stmt.bindLong(7, value.MinWeight);
        stmt.bindLong(8, value.NominalWeight);
        stmt.bindLong(9, value.MaxWeight);
      }
    };
    // Deletion matches on the primary key, Serial and Time.
    this.__deletionAdapterOfRecord = new EntityDeletionOrUpdateAdapter<Record>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Record` WHERE `Serial` = ? AND `Time` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Record value) {
        stmt.bindLong(1, value.Serial);
        stmt.bindLong(2, value.Time);
      }
    };
    // The tags string is written verbatim, and the tag LIKE queries below match against exactly
    // this stored text.
    this.__preparedStmtOfUpdateWeightAndTags = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE record SET Tags=?,MinWeight=?,NominalWeight=?,MaxWeight=? WHERE Serial=? AND Time>=? AND Time<?";
        return _query;
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM record";
        return _query;
      }
    };
  }

  @Override
  public long[] insertAll(Record... records) {
    // All records go in one transaction; if one insert throws, none are kept.
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfRecord.insertAndReturnIdsArray(records);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Record record) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateWeightAndTags(long serial, long execFrom, long execTo, String tags,
      long minw, long nomw, long maxw) {
    // Rewrites the tags and weight limits of one device's records whose Time falls in [execFrom,
    // execTo). With execFrom 100 and execTo 200, records at 100 and 199 change, but the record at
    // 200 does not. Value, team and session are never touched.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWeightAndTags.acquire();
    __db.beginTransaction();
    try {
      // The bind positions follow the ? order in the SQL (tags, the three weights, serial, then
      // the two bounds), which differs from the method's parameter order.
      int _argIndex = 1;
      if (tags == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, tags);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, minw);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, nomw);
      _argIndex = 4;
      _stmt.bindLong(_argIndex, maxw);
      _argIndex = 5;
      _stmt.bindLong(_argIndex, serial);
      _argIndex = 6;
      _stmt.bindLong(_argIndex, execFrom);
      _argIndex = 7;
      _stmt.bindLong(_argIndex, execTo);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateWeightAndTags.release(_stmt);
    }
  }

  @Override
  public void clearTable() {
    // The statement has no WHERE clause, so every device's records are deleted, not only old ones.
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
  public List<Record> getAll(long oldday, long exptime) {
    // Records of all devices with oldday <= Time < exptime, newest first.
    final String _sql = "SELECT Time,Serial,Team,Value,Tags FROM record WHERE Time>=? AND Time<? ORDER BY Time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, oldday);
    _argIndex = 2;
    _statement.bindLong(_argIndex, exptime);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Only the five selected columns are read; the other fields keep their Java defaults.
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("Time");
      final int _cursorIndexOfSerial = _cursor.getColumnIndexOrThrow("Serial");
      final int _cursorIndexOfTeam = _cursor.getColumnIndexOrThrow("team");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("Value");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final List<Record> _result = new ArrayList<Record>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Record _item;
        _item = new Record();
        _item.Time = _cursor.getLong(_cursorIndexOfTime);
        _item.Serial = _cursor.getLong(_cursorIndexOfSerial);
        _item.team = _cursor.getInt(_cursorIndexOfTeam);
        _item.Value = _cursor.getLong(_cursorIndexOfValue);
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
  public List<Record> getAllOldestFirst() {
    // Reads the whole table into one list with all nine fields, oldest first, so the memory used
    // grows with the table.
    final String _sql = "SELECT * FROM record ORDER BY Time ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSerial = _cursor.getColumnIndexOrThrow("Serial");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("Time");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("Value");
      final int _cursorIndexOfTeam = _cursor.getColumnIndexOrThrow("team");
      final int _cursorIndexOfSession = _cursor.getColumnIndexOrThrow("session");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfMinWeight = _cursor.getColumnIndexOrThrow("MinWeight");
      final int _cursorIndexOfNominalWeight = _cursor.getColumnIndexOrThrow("NominalWeight");
      final int _cursorIndexOfMaxWeight = _cursor.getColumnIndexOrThrow("MaxWeight");
      final List<Record> _result = new ArrayList<Record>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Record _item;
        _item = new Record();
        _item.Serial = _cursor.getLong(_cursorIndexOfSerial);
        _item.Time = _cursor.getLong(_cursorIndexOfTime);
        _item.Value = _cursor.getLong(_cursorIndexOfValue);
        _item.team = _cursor.getInt(_cursorIndexOfTeam);
        _item.session = _cursor.getInt(_cursorIndexOfSession);
        _item.tags = _cursor.getString(_cursorIndexOfTags);
        _item.MinWeight = _cursor.getLong(_cursorIndexOfMinWeight);
        _item.NominalWeight = _cursor.getLong(_cursorIndexOfNominalWeight);
        _item.MaxWeight = _cursor.getLong(_cursorIndexOfMaxWeight);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getTotalWeight(long oldday) {
    // Only a lower bound applies here, unlike the windowed queries, so records with a Time beyond
    // any exptime are summed too. With oldday 1000, records at 1000 and later count.
    final String _sql = "SELECT SUM(Value) FROM record WHERE Time>=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, oldday);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      // SUM, MIN and MAX over no rows give NULL, which getLong and getInt read as 0.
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
  public List<Record> getAll(long serial, long oldday, long exptime) {
    // The per-device form of getAll. It also reads session and the minimum and maximum limits for
    // each record.
    final String _sql = "SELECT Time,Serial,Team,Value,Tags,Session,MinWeight,MaxWeight FROM record WHERE Serial=? AND Time>=? AND Time<? ORDER BY Time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serial);
    _argIndex = 2;
    _statement.bindLong(_argIndex, oldday);
    _argIndex = 3;
    _statement.bindLong(_argIndex, exptime);
    final Cursor _cursor = __db.query(_statement);
    try {
      // NominalWeight is not selected and stays 0.
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("Time");
      final int _cursorIndexOfSerial = _cursor.getColumnIndexOrThrow("Serial");
      final int _cursorIndexOfTeam = _cursor.getColumnIndexOrThrow("team");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("Value");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfSession = _cursor.getColumnIndexOrThrow("session");
      final int _cursorIndexOfMinWeight = _cursor.getColumnIndexOrThrow("MinWeight");
      final int _cursorIndexOfMaxWeight = _cursor.getColumnIndexOrThrow("MaxWeight");
      final List<Record> _result = new ArrayList<Record>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Record _item;
        _item = new Record();
        _item.Time = _cursor.getLong(_cursorIndexOfTime);
        _item.Serial = _cursor.getLong(_cursorIndexOfSerial);
        _item.team = _cursor.getInt(_cursorIndexOfTeam);
        _item.Value = _cursor.getLong(_cursorIndexOfValue);
        _item.tags = _cursor.getString(_cursorIndexOfTags);
        _item.session = _cursor.getInt(_cursorIndexOfSession);
        _item.MinWeight = _cursor.getLong(_cursorIndexOfMinWeight);
        _item.MaxWeight = _cursor.getLong(_cursorIndexOfMaxWeight);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Record> loadAllByTime(long time) {
    // Matches one exact Time across all devices. Since Serial plus Time is the key, there is at
    // most one row per device.
    final String _sql = "SELECT * FROM record WHERE Time=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, time);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSerial = _cursor.getColumnIndexOrThrow("Serial");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("Time");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("Value");
      final int _cursorIndexOfTeam = _cursor.getColumnIndexOrThrow("team");
      final int _cursorIndexOfSession = _cursor.getColumnIndexOrThrow("session");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfMinWeight = _cursor.getColumnIndexOrThrow("MinWeight");
      final int _cursorIndexOfNominalWeight = _cursor.getColumnIndexOrThrow("NominalWeight");
      final int _cursorIndexOfMaxWeight = _cursor.getColumnIndexOrThrow("MaxWeight");
      final List<Record> _result = new ArrayList<Record>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Record _item;
        _item = new Record();
        _item.Serial = _cursor.getLong(_cursorIndexOfSerial);
        _item.Time = _cursor.getLong(_cursorIndexOfTime);
        _item.Value = _cursor.getLong(_cursorIndexOfValue);
        _item.team = _cursor.getInt(_cursorIndexOfTeam);
        _item.session = _cursor.getInt(_cursorIndexOfSession);
        _item.tags = _cursor.getString(_cursorIndexOfTags);
        _item.MinWeight = _cursor.getLong(_cursorIndexOfMinWeight);
        _item.NominalWeight = _cursor.getLong(_cursorIndexOfNominalWeight);
        _item.MaxWeight = _cursor.getLong(_cursorIndexOfMaxWeight);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getMaxTeam(long oldday, long exptime) {
    // An empty window gives 0 from both this and getMinTeam, just as a window holding only team 0
    // would, so those two cases look alike here.
    final String _sql = "SELECT MAX(Team) FROM record WHERE Time>=? AND Time<?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, oldday);
    _argIndex = 2;
    _statement.bindLong(_argIndex, exptime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // SUM, MIN and MAX over no rows give NULL, which getLong and getInt read as 0.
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
  public int getMinTeam(long oldday, long exptime) {
    // For example, teams 2, 3 and 5 in the window give 2 here and 5 from getMaxTeam.
    final String _sql = "SELECT MIN(Team) FROM record WHERE Time>=? AND Time<?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, oldday);
    _argIndex = 2;
    _statement.bindLong(_argIndex, exptime);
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

  @Override
  public long getTeamCount(int id, long oldday, long exptime) {
    // COUNT(Value) skips NULL values, but every insert here binds Value as a number, so the result
    // equals the row count.
    final String _sql = "SELECT COUNT(Value) FROM record WHERE Team=? AND Time>=? AND Time<?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, oldday);
    _argIndex = 3;
    _statement.bindLong(_argIndex, exptime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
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
  public long getTeamWeight(int id, long oldday, long exptime) {
    // For example, team 1 with values 5000 and 7000 in the window gives 12000.
    final String _sql = "SELECT SUM(Value) FROM record WHERE Team=? AND Time>=? AND Time<?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, oldday);
    _argIndex = 3;
    _statement.bindLong(_argIndex, exptime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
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
  public long getBadTeamCount(int id, long oldday, long exptime) {
    // A reading is bad only when strictly below MinWeight or strictly above MaxWeight, using each
    // record's own stored limits. With limits 100..200, the values 99, 100, 200 and 201 give 2.
    final String _sql = "SELECT COUNT(Value) FROM record WHERE Team=? AND (Value<MinWeight OR Value>MaxWeight) AND Time>=? AND Time<?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, oldday);
    _argIndex = 3;
    _statement.bindLong(_argIndex, exptime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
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
  public String[] getAllTags(long oldday, long exptime) {
    // DISTINCT compares whole stored strings, so ";A;B;" and ";B;A;" are two entries. Each entry
    // is a full tag string, not a single tag.
    final String _sql = "SELECT DISTINCT Tags FROM record WHERE Time>=? AND Time<?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, oldday);
    _argIndex = 2;
    _statement.bindLong(_argIndex, exptime);
    final Cursor _cursor = __db.query(_statement);
    try {
      // A NULL Tags row gives a null entry.
      final String[] _result = new String[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getTagCount(String name, long oldday, long exptime) {
    // name is itself the LIKE pattern; no % is added here. ";A;" matches only records tagged
    // exactly ";A;", while "%;A;%" also matches ";A;B;". SQLite's LIKE ignores ASCII case by
    // default.
    final String _sql = "SELECT COUNT(Value) FROM record WHERE Tags LIKE ? AND Time>=? AND Time<?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null name binds NULL, and LIKE NULL matches nothing, so the count is 0.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, oldday);
    _argIndex = 3;
    _statement.bindLong(_argIndex, exptime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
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
  public long getTagWeight(String name, long oldday, long exptime) {
    // Uses the same pattern rules as getTagCount, but sums Value over the matching records.
    final String _sql = "SELECT SUM(Value) FROM record WHERE Tags LIKE ? AND Time>=? AND Time<?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, oldday);
    _argIndex = 3;
    _statement.bindLong(_argIndex, exptime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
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
  public long getBadTagCount(String name, long oldday, long exptime) {
    // Combines the tag pattern with the strict out-of-limits test used by getBadTeamCount.
    final String _sql = "SELECT COUNT(Value) FROM record WHERE Tags LIKE ? AND (Value<MinWeight OR Value>MaxWeight) AND Time>=? AND Time<?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, oldday);
    _argIndex = 3;
    _statement.bindLong(_argIndex, exptime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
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
  public long getTagNullCount(long oldday, long exptime) {
    // A pattern like '%;A;%' can never match NULL or "", so these records are counted only here,
    // not by the tag family above.
    final String _sql = "SELECT COUNT(Value) FROM record WHERE (Tags IS NULL OR Tags='') AND Time>=? AND Time<?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, oldday);
    _argIndex = 2;
    _statement.bindLong(_argIndex, exptime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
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
  public long getTagNullWeight(long oldday, long exptime) {
    // The untagged weight sum is 0 when the window holds no untagged record.
    final String _sql = "SELECT SUM(Value) FROM record WHERE (Tags IS NULL OR Tags='') AND Time>=? AND Time<?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, oldday);
    _argIndex = 2;
    _statement.bindLong(_argIndex, exptime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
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
  public long getBadTagNullCount(long oldday, long exptime) {
    // Applies the strict out-of-limits test to untagged records only.
    final String _sql = "SELECT COUNT(Value) FROM record WHERE (Tags IS NULL OR Tags='') AND (Value<MinWeight OR Value>MaxWeight) AND Time>=? AND Time<?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, oldday);
    _argIndex = 2;
    _statement.bindLong(_argIndex, exptime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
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
  public long getItemWeight(long id, long oldday, long exptime) {
    // Sums one device's readings in the window, selected by Serial.
    final String _sql = "SELECT SUM(Value) FROM record WHERE Serial=? AND Time>=? AND Time<?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, oldday);
    _argIndex = 3;
    _statement.bindLong(_argIndex, exptime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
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
  public long getItemCount(long id, long oldday, long exptime) {
    // Counts every record of the device in the window, whatever its limits.
    final String _sql = "SELECT COUNT(Value) FROM record WHERE Serial=? AND Time>=? AND Time<?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, oldday);
    _argIndex = 3;
    _statement.bindLong(_argIndex, exptime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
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
  public long getBadItemCount(long id, long oldday, long exptime) {
    // A reading exactly at MinWeight or MaxWeight is not counted as bad.
    final String _sql = "SELECT COUNT(Value) FROM record WHERE Serial=? AND (Value<MinWeight OR Value>MaxWeight) AND Time>=? AND Time<?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, oldday);
    _argIndex = 3;
    _statement.bindLong(_argIndex, exptime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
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
}
