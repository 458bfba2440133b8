/*
 * Implements a Room database over nine SQLite tables (Device, Record, Memo, UploadBuffer, Host,
 * ScheduleTime, ScheduleTeam, ScheduleWeight and ErrLog) and hands out one data-access object per
 * kind. createOpenHelper wraps a RoomOpenHelper delegate whose methods create the tables on a new
 * file, drop them, check them after a migration and start change tracking when the file opens.
 * createInvalidationTracker names the tables that observers may watch. clearAllTables empties
 * every table in one transaction, then compacts the file. The DAO getters build each DAO lazily,
 * at most once, and pass it this database, so all DAOs share one connection helper and one
 * tracker.
 */
package net.velvatec.puff;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete subclass of AppDatabase that Room instantiates; every abstract DAO getter of the base
 * class is answered here, and the schema strings below must stay in step with the Java entity
 * classes or the open-time checks fail.
 */
@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field starts null and is filled by its getter under the instance lock; volatile makes
   * a fully built DAO visible to other threads reading outside that lock.
   */
  private volatile DeviceDao _deviceDao;

  private volatile RecordDao _recordDao;

  private volatile MemoDao _memoDao;

  private volatile UploadBufferDao _uploadBufferDao;

  private volatile HostDao _hostDao;

  private volatile ScheduleTimeDao _scheduleTimeDao;

  private volatile ScheduleTeamDao _scheduleTeamDao;

  private volatile ScheduleWeightDao _scheduleWeightDao;

  /**
   * No table is created or tracked for this DAO, so it works only with the tables listed below or
   * with statements that touch no table.
   */
  private volatile DVacuumDao _dVacuumDao;

  private volatile ErrLogDao _errLogDao;

  /**
   * Builds the SQLite open helper from the builder's configuration. The RoomOpenHelper callback
   * runs createAllTables or validateMigration and checks the identity hash, and the configured
   * factory produces the actual helper.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 34. The first hash is stored in room_master_table and compared on every open,
    // so a schema change needs a new version and new hashes in onCreate and at the end of this
    // helper together. A mismatch with the same version makes Room refuse to open the database.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(34) {
      // Called by RoomOpenHelper when the file has no schema, and again after dropAllTables when a
      // destructive fallback replaces a missing migration path.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // INTEGER columns are declared NOT NULL while TEXT and BLOB columns accept null;
        // validateMigration below expects exactly these flags, so changing one here means changing
        // its TableInfo.Column too.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Device` (`uid` INTEGER NOT NULL, `LastValue` INTEGER NOT NULL, `LastTime` INTEGER NOT NULL, `TotalRecords` INTEGER NOT NULL, `TotalWeight` INTEGER NOT NULL, `rssi` INTEGER NOT NULL, `team` INTEGER NOT NULL, `session` INTEGER NOT NULL, `ctrl` INTEGER NOT NULL, `InfoTime` INTEGER NOT NULL, `InfoString` TEXT, `Name` TEXT, `NameTime` INTEGER NOT NULL, `tags` TEXT, `MinWeight` INTEGER NOT NULL, `NominalWeight` INTEGER NOT NULL, `MaxWeight` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        // Record rows are keyed by the pair (Serial, Time), so one serial may have many rows, but
        // a second insert with the same serial and time collides with the first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Record` (`Serial` INTEGER NOT NULL, `Time` INTEGER NOT NULL, `Value` INTEGER NOT NULL, `team` INTEGER NOT NULL, `session` INTEGER NOT NULL, `tags` TEXT, `MinWeight` INTEGER NOT NULL, `NominalWeight` INTEGER NOT NULL, `MaxWeight` INTEGER NOT NULL, PRIMARY KEY(`Serial`, `Time`))");
        // The index statements have no IF NOT EXISTS, so this method relies on the indices being
        // absent, as they are on a new file or after their table is dropped, which removes its
        // indices with it.
        _db.execSQL("CREATE  INDEX `index_Record_session` ON `Record` (`session`)");
        _db.execSQL("CREATE  INDEX `index_Record_team` ON `Record` (`team`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Memo` (`uid` INTEGER NOT NULL, `content` TEXT, `stamp` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        // AUTOINCREMENT keeps ids rising through SQLite's sqlite_sequence table, so ids freed by
        // deletes, including those in clearAllTables, are not handed out again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UploadBuffer` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dst_channel` INTEGER NOT NULL, `dst_id` INTEGER NOT NULL, `data_type` INTEGER NOT NULL, `data_ctime` INTEGER NOT NULL, `data_Mtime` INTEGER NOT NULL, `data_conent` BLOB)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Host` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `HostAndPort` TEXT, `FailureCount` INTEGER NOT NULL)");
        // The unique index rejects a second row with the same HostAndPort, but since the column is
        // nullable SQLite still allows any number of rows whose HostAndPort is null.
        _db.execSQL("CREATE UNIQUE INDEX `index_Host_HostAndPort` ON `Host` (`HostAndPort`)");
        // The key order here (ExecFrom, ExecTo, HourMinFrom, HourMinTo) fixes the key positions 1
        // to 4 that validateMigration expects for these columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ScheduleTime` (`HourMinFrom` INTEGER NOT NULL, `HourMinTo` INTEGER NOT NULL, `ExecFrom` INTEGER NOT NULL, `ExecTo` INTEGER NOT NULL, `Stamp` INTEGER NOT NULL, `Session` INTEGER NOT NULL, PRIMARY KEY(`ExecFrom`, `ExecTo`, `HourMinFrom`, `HourMinTo`))");
        // Schema is the only TEXT column in this file marked NOT NULL, because it is part of the
        // primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ScheduleTeam` (`ExecFrom` INTEGER NOT NULL, `ExecTo` INTEGER NOT NULL, `Schema` TEXT NOT NULL, `Stamp` INTEGER NOT NULL, PRIMARY KEY(`ExecFrom`, `ExecTo`, `Schema`))");
        // The key lists mac first, then ExecTo, then ExecFrom, which is why ExecTo has key
        // position 2 and ExecFrom position 3 in the check below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ScheduleWeight` (`MinWeight` INTEGER NOT NULL, `NominalWeight` INTEGER NOT NULL, `MaxWeight` INTEGER NOT NULL, `mac` INTEGER NOT NULL, `ExecFrom` INTEGER NOT NULL, `ExecTo` INTEGER NOT NULL, `Stamp` INTEGER NOT NULL, `Tags` TEXT, PRIMARY KEY(`mac`, `ExecTo`, `ExecFrom`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ErrLog` (`Serial` INTEGER NOT NULL, `LogTime` INTEGER NOT NULL, `LogText` TEXT, `LogLevel` INTEGER NOT NULL, PRIMARY KEY(`Serial`, `LogTime`))");
        // Room reads room_master_table on each open to compare the stored identity hash with the
        // one it expects. INSERT OR REPLACE keeps a single row under the fixed id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e233cb77bfd6d2c430148bb76d319b21\")");
      }

      // Drops each entity table so a destructive fallback can rebuild them through
      // createAllTables; room_master_table is left in place and is overwritten by the next
      // createAllTables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Device`");
        _db.execSQL("DROP TABLE IF EXISTS `Record`");
        _db.execSQL("DROP TABLE IF EXISTS `Memo`");
        _db.execSQL("DROP TABLE IF EXISTS `UploadBuffer`");
        _db.execSQL("DROP TABLE IF EXISTS `Host`");
        _db.execSQL("DROP TABLE IF EXISTS `ScheduleTime`");
        _db.execSQL("DROP TABLE IF EXISTS `ScheduleTeam`");
        _db.execSQL("DROP TABLE IF EXISTS `ScheduleWeight`");
        _db.execSQL("DROP TABLE IF EXISTS `ErrLog`");
      }

      // Runs after createAllTables on a new file, passing the database to each callback the
      // builder registered, in registration order; a null list means none were added.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after the hash check.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker is started and before user callbacks run, so code
        // they trigger already finds the open database.
        mDatabase = _db;
        // Prepares the invalidation tracker on this connection; without it, observers of the
        // tables named in createInvalidationTracker would not be told of writes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Called by RoomOpenHelper after migrations have run. For each table it builds the expected
      // TableInfo, reads the real one from the file and compares them. The first mismatch throws
      // IllegalStateException with both descriptions, so opening fails and nothing runs against a
      // half-migrated schema.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The map capacity only sizes the HashMap (17 for Device's 17 columns); the comparison
        // uses the entries that are put into it.
        final HashMap<String, TableInfo.Column> _columnsDevice = new HashMap<String, TableInfo.Column>(17);
        // The Column arguments are name, SQL type, not-null flag and 1-based position in the
        // primary key, where 0 means the column is not part of the key; uid is Device's sole key
        // column, hence 1.
        _columnsDevice.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsDevice.put("LastValue", new TableInfo.Column("LastValue", "INTEGER", true, 0));
        _columnsDevice.put("LastTime", new TableInfo.Column("LastTime", "INTEGER", true, 0));
        _columnsDevice.put("TotalRecords", new TableInfo.Column("TotalRecords", "INTEGER", true, 0));
        _columnsDevice.put("TotalWeight", new TableInfo.Column("TotalWeight", "INTEGER", true, 0));
        _columnsDevice.put("rssi", new TableInfo.Column("rssi", "INTEGER", true, 0));
        _columnsDevice.put("team", new TableInfo.Column("team", "INTEGER", true, 0));
        _columnsDevice.put("session", new TableInfo.Column("session", "INTEGER", true, 0));
        _columnsDevice.put("ctrl", new TableInfo.Column("ctrl", "INTEGER", true, 0));
        _columnsDevice.put("InfoTime", new TableInfo.Column("InfoTime", "INTEGER", true, 0));
        _columnsDevice.put("InfoString", new TableInfo.Column("InfoString", "TEXT", false, 0));
        _columnsDevice.put("Name", new TableInfo.Column("Name", "TEXT", false, 0));
        _columnsDevice.put("NameTime", new TableInfo.Column("NameTime", "INTEGER", true, 0));
        _columnsDevice.put("tags", new TableInfo.Column("tags", "TEXT", false, 0));
        _columnsDevice.put("MinWeight", new TableInfo.Column("MinWeight", "INTEGER", true, 0));
        _columnsDevice.put("NominalWeight", new TableInfo.Column("NominalWeight", "INTEGER", true, 0));
        _columnsDevice.put("MaxWeight", new TableInfo.Column("MaxWeight", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDevice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDevice = new TableInfo("Device", _columnsDevice, _foreignKeysDevice, _indicesDevice);
        // TableInfo.read inspects the table as it exists in the file; for a table that is missing,
        // it comes back with no columns and so never equals the expected info.
        final TableInfo _existingDevice = TableInfo.read(_db, "Device");
        // Equality covers the table name, columns, foreign keys and indices, so even a single
        // changed nullability, type or key position triggers the exception.
        if (! _infoDevice.equals(_existingDevice)) {
          throw new IllegalStateException("Migration didn't properly handle Device(net.velvatec.puff.Device).\n"
                  + " Expected:\n" + _infoDevice + "\n"
                  + " Found:\n" + _existingDevice);
        }
        // Serial and Time get positions 1 and 2, matching PRIMARY KEY(Serial, Time) in
        // createAllTables.
        final HashMap<String, TableInfo.Column> _columnsRecord = new HashMap<String, TableInfo.Column>(9);
        _columnsRecord.put("Serial", new TableInfo.Column("Serial", "INTEGER", true, 1));
        _columnsRecord.put("Time", new TableInfo.Column("Time", "INTEGER", true, 2));
        _columnsRecord.put("Value", new TableInfo.Column("Value", "INTEGER", true, 0));
        _columnsRecord.put("team", new TableInfo.Column("team", "INTEGER", true, 0));
        _columnsRecord.put("session", new TableInfo.Column("session", "INTEGER", true, 0));
        _columnsRecord.put("tags", new TableInfo.Column("tags", "TEXT", false, 0));
        _columnsRecord.put("MinWeight", new TableInfo.Column("MinWeight", "INTEGER", true, 0));
        _columnsRecord.put("NominalWeight", new TableInfo.Column("NominalWeight", "INTEGER", true, 0));
        _columnsRecord.put("MaxWeight", new TableInfo.Column("MaxWeight", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecord = new HashSet<TableInfo.ForeignKey>(0);
        // Both Record indices are declared non-unique, matching the plain CREATE INDEX statements;
        // an index made UNIQUE in a migration would fail this check.
        final HashSet<TableInfo.Index> _indicesRecord = new HashSet<TableInfo.Index>(2);
        _indicesRecord.add(new TableInfo.Index("index_Record_session", false, Arrays.asList("session")));
        _indicesRecord.add(new TableInfo.Index("index_Record_team", false, Arrays.asList("team")));
        final TableInfo _infoRecord = new TableInfo("Record", _columnsRecord, _foreignKeysRecord, _indicesRecord);
        final TableInfo _existingRecord = TableInfo.read(_db, "Record");
        if (! _infoRecord.equals(_existingRecord)) {
          throw new IllegalStateException("Migration didn't properly handle Record(net.velvatec.puff.Record).\n"
                  + " Expected:\n" + _infoRecord + "\n"
                  + " Found:\n" + _existingRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsMemo = new HashMap<String, TableInfo.Column>(3);
        _columnsMemo.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsMemo.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsMemo.put("stamp", new TableInfo.Column("stamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMemo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMemo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMemo = new TableInfo("Memo", _columnsMemo, _foreignKeysMemo, _indicesMemo);
        final TableInfo _existingMemo = TableInfo.read(_db, "Memo");
        if (! _infoMemo.equals(_existingMemo)) {
          throw new IllegalStateException("Migration didn't properly handle Memo(net.velvatec.puff.Memo).\n"
                  + " Expected:\n" + _infoMemo + "\n"
                  + " Found:\n" + _existingMemo);
        }
        final HashMap<String, TableInfo.Column> _columnsUploadBuffer = new HashMap<String, TableInfo.Column>(7);
        // uid has position 1 even though createAllTables declares it inline with AUTOINCREMENT;
        // the AUTOINCREMENT keyword itself is not part of this comparison.
        _columnsUploadBuffer.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsUploadBuffer.put("dst_channel", new TableInfo.Column("dst_channel", "INTEGER", true, 0));
        _columnsUploadBuffer.put("dst_id", new TableInfo.Column("dst_id", "INTEGER", true, 0));
        _columnsUploadBuffer.put("data_type", new TableInfo.Column("data_type", "INTEGER", true, 0));
        _columnsUploadBuffer.put("data_ctime", new TableInfo.Column("data_ctime", "INTEGER", true, 0));
        _columnsUploadBuffer.put("data_Mtime", new TableInfo.Column("data_Mtime", "INTEGER", true, 0));
        _columnsUploadBuffer.put("data_conent", new TableInfo.Column("data_conent", "BLOB", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploadBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUploadBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUploadBuffer = new TableInfo("UploadBuffer", _columnsUploadBuffer, _foreignKeysUploadBuffer, _indicesUploadBuffer);
        final TableInfo _existingUploadBuffer = TableInfo.read(_db, "UploadBuffer");
        if (! _infoUploadBuffer.equals(_existingUploadBuffer)) {
          throw new IllegalStateException("Migration didn't properly handle UploadBuffer(net.velvatec.puff.UploadBuffer).\n"
                  + " Expected:\n" + _infoUploadBuffer + "\n"
                  + " Found:\n" + _existingUploadBuffer);
        }
        final HashMap<String, TableInfo.Column> _columnsHost = new HashMap<String, TableInfo.Column>(3);
        _columnsHost.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsHost.put("HostAndPort", new TableInfo.Column("HostAndPort", "TEXT", false, 0));
        _columnsHost.put("FailureCount", new TableInfo.Column("FailureCount", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHost = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHost = new HashSet<TableInfo.Index>(1);
        // true marks the index as unique, matching CREATE UNIQUE INDEX for Host.
        _indicesHost.add(new TableInfo.Index("index_Host_HostAndPort", true, Arrays.asList("HostAndPort")));
        final TableInfo _infoHost = new TableInfo("Host", _columnsHost, _foreignKeysHost, _indicesHost);
        final TableInfo _existingHost = TableInfo.read(_db, "Host");
        if (! _infoHost.equals(_existingHost)) {
          throw new IllegalStateException("Migration didn't properly handle Host(net.velvatec.puff.Host).\n"
                  + " Expected:\n" + _infoHost + "\n"
                  + " Found:\n" + _existingHost);
        }
        final HashMap<String, TableInfo.Column> _columnsScheduleTime = new HashMap<String, TableInfo.Column>(6);
        // HourMinFrom and HourMinTo are key positions 3 and 4 because they come after ExecFrom and
        // ExecTo in the ScheduleTime primary key.
        _columnsScheduleTime.put("HourMinFrom", new TableInfo.Column("HourMinFrom", "INTEGER", true, 3));
        _columnsScheduleTime.put("HourMinTo", new TableInfo.Column("HourMinTo", "INTEGER", true, 4));
        _columnsScheduleTime.put("ExecFrom", new TableInfo.Column("ExecFrom", "INTEGER", true, 1));
        _columnsScheduleTime.put("ExecTo", new TableInfo.Column("ExecTo", "INTEGER", true, 2));
        _columnsScheduleTime.put("Stamp", new TableInfo.Column("Stamp", "INTEGER", true, 0));
        _columnsScheduleTime.put("Session", new TableInfo.Column("Session", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScheduleTime = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScheduleTime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScheduleTime = new TableInfo("ScheduleTime", _columnsScheduleTime, _foreignKeysScheduleTime, _indicesScheduleTime);
        final TableInfo _existingScheduleTime = TableInfo.read(_db, "ScheduleTime");
        if (! _infoScheduleTime.equals(_existingScheduleTime)) {
          throw new IllegalStateException("Migration didn't properly handle ScheduleTime(net.velvatec.puff.ScheduleTime).\n"
                  + " Expected:\n" + _infoScheduleTime + "\n"
                  + " Found:\n" + _existingScheduleTime);
        }
        final HashMap<String, TableInfo.Column> _columnsScheduleTeam = new HashMap<String, TableInfo.Column>(4);
        _columnsScheduleTeam.put("ExecFrom", new TableInfo.Column("ExecFrom", "INTEGER", true, 1));
        _columnsScheduleTeam.put("ExecTo", new TableInfo.Column("ExecTo", "INTEGER", true, 2));
        // Schema is both not-null and key position 3, as declared in createAllTables.
        _columnsScheduleTeam.put("Schema", new TableInfo.Column("Schema", "TEXT", true, 3));
        _columnsScheduleTeam.put("Stamp", new TableInfo.Column("Stamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScheduleTeam = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScheduleTeam = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScheduleTeam = new TableInfo("ScheduleTeam", _columnsScheduleTeam, _foreignKeysScheduleTeam, _indicesScheduleTeam);
        final TableInfo _existingScheduleTeam = TableInfo.read(_db, "ScheduleTeam");
        if (! _infoScheduleTeam.equals(_existingScheduleTeam)) {
          throw new IllegalStateException("Migration didn't properly handle ScheduleTeam(net.velvatec.puff.ScheduleTeam).\n"
                  + " Expected:\n" + _infoScheduleTeam + "\n"
                  + " Found:\n" + _existingScheduleTeam);
        }
        final HashMap<String, TableInfo.Column> _columnsScheduleWeight = new HashMap<String, TableInfo.Column>(8);
        _columnsScheduleWeight.put("MinWeight", new TableInfo.Column("MinWeight", "INTEGER", true, 0));
        _columnsScheduleWeight.put("NominalWeight", new TableInfo.Column("NominalWeight", "INTEGER", true, 0));
        _columnsScheduleWeight.put("MaxWeight", new TableInfo.Column("MaxWeight", "INTEGER", true, 0));
        // mac is key position 1, ExecTo 2 and ExecFrom 3, tracing PRIMARY KEY(mac, ExecTo,
        // ExecFrom); swapping the last two here without changing the table would make every open
        // fail.
        _columnsScheduleWeight.put("mac", new TableInfo.Column("mac", "INTEGER", true, 1));
        _columnsScheduleWeight.put("ExecFrom", new TableInfo.Column("ExecFrom", "INTEGER", true, 3));
        _columnsScheduleWeight.put("ExecTo", new TableInfo.Column("ExecTo", "INTEGER", true, 2));
        _columnsScheduleWeight.put("Stamp", new TableInfo.Column("Stamp", "INTEGER", true, 0));
        _columnsScheduleWeight.put("Tags", new TableInfo.Column("Tags", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScheduleWeight = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScheduleWeight = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScheduleWeight = new TableInfo("ScheduleWeight", _columnsScheduleWeight, _foreignKeysScheduleWeight, _indicesScheduleWeight);
        final TableInfo _existingScheduleWeight = TableInfo.read(_db, "ScheduleWeight");
        if (! _infoScheduleWeight.equals(_existingScheduleWeight)) {
          throw new IllegalStateException("Migration didn't properly handle ScheduleWeight(net.velvatec.puff.ScheduleWeight).\n"
                  + " Expected:\n" + _infoScheduleWeight + "\n"
                  + " Found:\n" + _existingScheduleWeight);
        }
        final HashMap<String, TableInfo.Column> _columnsErrLog = new HashMap<String, TableInfo.Column>(4);
        // ErrLog, like Record, is keyed by a serial plus a time, so two log lines with the same
        // serial and LogTime cannot both be stored.
        _columnsErrLog.put("Serial", new TableInfo.Column("Serial", "INTEGER", true, 1));
        _columnsErrLog.put("LogTime", new TableInfo.Column("LogTime", "INTEGER", true, 2));
        _columnsErrLog.put("LogText", new TableInfo.Column("LogText", "TEXT", false, 0));
        _columnsErrLog.put("LogLevel", new TableInfo.Column("LogLevel", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysErrLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesErrLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoErrLog = new TableInfo("ErrLog", _columnsErrLog, _foreignKeysErrLog, _indicesErrLog);
        final TableInfo _existingErrLog = TableInfo.read(_db, "ErrLog");
        if (! _infoErrLog.equals(_existingErrLog)) {
          throw new IllegalStateException("Migration didn't properly handle ErrLog(net.velvatec.puff.ErrLog).\n"
                  + " Expected:\n" + _infoErrLog + "\n"
                  + " Found:\n" + _existingErrLog);
        }
      }
    }, "e233cb77bfd6d2c430148bb76d319b21", "ccba973ca5cf9d2cd0dc3ed5c987c4c1");
    // configuration.name is passed through unchanged; when it is null, the helper opens an
    // in-memory database instead of a file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder, so the SQLite layer used here can be swapped without
    // touching this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only these nine table names can be observed; an entity table left out of this list would
    // never signal changes to LiveData or other observers.
    return new InvalidationTracker(this, "Device","Record","Memo","UploadBuffer","Host","ScheduleTime","ScheduleTeam","ScheduleWeight","ErrLog");
  }

  /**
   * Deletes every row from all nine tables inside one transaction, then checkpoints and compacts
   * the file.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Running all DELETEs in one transaction means a failure in any of them rolls back the whole
      // batch, since setTransactionSuccessful is never reached.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Device`");
      _db.execSQL("DELETE FROM `Record`");
      _db.execSQL("DELETE FROM `Memo`");
      _db.execSQL("DELETE FROM `UploadBuffer`");
      _db.execSQL("DELETE FROM `Host`");
      _db.execSQL("DELETE FROM `ScheduleTime`");
      _db.execSQL("DELETE FROM `ScheduleTeam`");
      _db.execSQL("DELETE FROM `ScheduleWeight`");
      _db.execSQL("DELETE FROM `ErrLog`");
      // Marks the batch for commit; the commit itself happens in endTransaction in the finally
      // block.
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs after a rollback as well as after a commit, so the checkpoint and
      // VACUUM are attempted in both cases before any exception propagates.
      super.endTransaction();
      // A FULL checkpoint copies write-ahead-log pages back into the main file before VACUUM
      // rebuilds it; the returned cursor is closed at once because only its side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds an
      // outer transaction on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy creation: the unlocked read returns at once once the DAO exists. If two
   * threads both see null, one builds the DAO under the lock, and the other then finds it set
   * inside the lock and returns that same instance.
   */
  @Override
  public DeviceDao deviceDao() {
    if (_deviceDao != null) {
      return _deviceDao;
    } else {
      synchronized(this) {
        if(_deviceDao == null) {
          _deviceDao = new DeviceDao_Impl(this);
        }
        return _deviceDao;
      }
    }
  }

  @Override
  public RecordDao recordDao() {
    if (_recordDao != null) {
      return _recordDao;
    } else {
      synchronized(this) {
        if(_recordDao == null) {
          _recordDao = new RecordDao_Impl(this);
        }
        return _recordDao;
      }
    }
  }

  @Override
  public MemoDao memoDao() {
    if (_memoDao != null) {
      return _memoDao;
    } else {
      synchronized(this) {
        if(_memoDao == null) {
          _memoDao = new MemoDao_Impl(this);
        }
        return _memoDao;
      }
    }
  }

  @Override
  public UploadBufferDao uploadBufferDao() {
    if (_uploadBufferDao != null) {
      return _uploadBufferDao;
    } else {
      synchronized(this) {
        if(_uploadBufferDao == null) {
          _uploadBufferDao = new UploadBufferDao_Impl(this);
        }
        return _uploadBufferDao;
      }
    }
  }

  @Override
  public HostDao hostDao() {
    if (_hostDao != null) {
      return _hostDao;
    } else {
      synchronized(this) {
        if(_hostDao == null) {
          _hostDao = new HostDao_Impl(this);
        }
        return _hostDao;
      }
    }
  }

  @Override
  public ScheduleTimeDao scheduleTimeDao() {
    if (_scheduleTimeDao != null) {
      return _scheduleTimeDao;
    } else {
      synchronized(this) {
        if(_scheduleTimeDao == null) {
          _scheduleTimeDao = new ScheduleTimeDao_Impl(this);
        }
        return _scheduleTimeDao;
      }
    }
  }

  @Override
  public ScheduleTeamDao scheduleTeamDao() {
    if (_scheduleTeamDao != null) {
      return _scheduleTeamDao;
    } else {
      synchronized(this) {
        if(_scheduleTeamDao == null) {
          _scheduleTeamDao = new ScheduleTeamDao_Impl(this);
        }
        return _scheduleTeamDao;
      }
    }
  }

  @Override
  public ScheduleWeightDao scheduleWeightDao() {
    if (_scheduleWeightDao != null) {
      return _scheduleWeightDao;
    } else {
      synchronized(this) {
        if(_scheduleWeightDao == null) {
          _scheduleWeightDao = new ScheduleWeightDao_Impl(this);
        }
        return _scheduleWeightDao;
      }
    }
  }

  /**
   * Same lazy pattern as the other getters; this DAO is handed the database like the rest even
   * though no table of its own is created.
   */
  @Override
  public DVacuumDao dVacuumDao() {
    if (_dVacuumDao != null) {
      return _dVacuumDao;
    } else {
      synchronized(this) {
        if(_dVacuumDao == null) {
          _dVacuumDao = new DVacuumDao_Impl(this);
        }
        return _dVacuumDao;
      }
    }
  }

  /**
   * Last of the getters; every DAO returned here and above stays tied to this database instance
   * for its lifetime.
   */
  @Override
  public ErrLogDao errLogDao() {
    if (_errLogDao != null) {
      return _errLogDao;
    } else {
      synchronized(this) {
        if(_errLogDao == null) {
          _errLogDao = new ErrLogDao_Impl(this);
        }
        return _errLogDao;
      }
    }
  }
}
