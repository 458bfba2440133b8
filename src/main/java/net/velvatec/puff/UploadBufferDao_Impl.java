/*
 * Room implementation of UploadBufferDao over the UploadBuffer table. The constructor builds two
 * reusable statement adapters, one inserting all seven columns and one deleting by uid. insert and
 * delete run these adapters inside a transaction. The three queries acquire a pooled
 * RoomSQLiteQuery and read at most one row from the cursor, into a new UploadBuffer or a count.
 * Each query closes its cursor and releases its statement in finally.
 */
package net.velvatec.puff;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

@SuppressWarnings("unchecked")
public class UploadBufferDao_Impl implements UploadBufferDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfUploadBuffer;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUploadBuffer;

  public UploadBufferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUploadBuffer = new EntityInsertionAdapter<UploadBuffer>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that violates a constraint instead of throwing, and nullif sends a
        // uid of 0, the value a new record carries, as NULL rather than 0.
        return "INSERT OR IGNORE INTO `UploadBuffer`(`uid`,`dst_channel`,`dst_id`,`data_type`,`data_ctime`,`data_Mtime`,`data_conent`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadBuffer value) {
        // Parameters bind in the column order of the query; byte fields widen to long with sign
        // extension, which the byte casts on read undo.
        stmt.bindLong(1, value.uid);
        stmt.bindLong(2, value.dstChannel);
        stmt.bindLong(3, value.dstID);
        stmt.bindLong(4, value.dataType);
        stmt.bindLong(5, value.dataCTime);
        stmt.bindLong(6, value.dataMTime);
        // A null payload is stored as SQL NULL rather than an empty blob.
        if (value.dataContent == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindBlob(7, value.dataContent);
        }
      }
    };
    this.__deletionAdapterOfUploadBuffer = new EntityDeletionOrUpdateAdapter<UploadBuffer>(__db) {
      @Override
      public String createQuery() {
        // Only uid is matched, so the other fields of the passed record do not affect which row is
        // deleted.
        return "DELETE FROM `UploadBuffer` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadBuffer value) {
        stmt.bindLong(1, value.uid);
      }
    };
  }

  @Override
  public long insert(UploadBuffer dataRecord) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    this.__db.beginTransaction();
    try {
      long _result = this.__insertionAdapterOfUploadBuffer.insertAndReturnId(dataRecord);
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void delete(UploadBuffer dataRecord) {
    this.__db.beginTransaction();
    try {
      this.__deletionAdapterOfUploadBuffer.handle(dataRecord);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public UploadBuffer pickOneItem() {
    // Ascending data_Mtime with limit 1 yields the record with the smallest modify time, or no row
    // when the table is empty.
    final String _sql = "SELECT * FROM uploadbuffer ORDER BY data_Mtime limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = this.__db.query(_statement);
    try {
      // Column indexes are resolved by name and throw if a column is absent from the result.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfDstChannel = _cursor.getColumnIndexOrThrow("dst_channel");
      final int _cursorIndexOfDstID = _cursor.getColumnIndexOrThrow("dst_id");
      final int _cursorIndexOfDataType = _cursor.getColumnIndexOrThrow("data_type");
      final int _cursorIndexOfDataCTime = _cursor.getColumnIndexOrThrow("data_ctime");
      final int _cursorIndexOfDataMTime = _cursor.getColumnIndexOrThrow("data_Mtime");
      final int _cursorIndexOfDataContent = _cursor.getColumnIndexOrThrow("data_conent");
      final UploadBuffer _result;
      // An empty cursor yields null, so callers must check the result before use.
      if(_cursor.moveToFirst()) {
        _result = new UploadBuffer();
        _result.uid = _cursor.getLong(_cursorIndexOfUid);
        // Small fields are read as short and cast to byte, restoring the signed byte that bindLong
        // wrote.
        _result.dstChannel = (byte) _cursor.getShort(_cursorIndexOfDstChannel);
        _result.dstID = _cursor.getLong(_cursorIndexOfDstID);
        _result.dataType = (byte) _cursor.getShort(_cursorIndexOfDataType);
        _result.dataCTime = _cursor.getLong(_cursorIndexOfDataCTime);
        _result.dataMTime = _cursor.getLong(_cursorIndexOfDataMTime);
        _result.dataContent = _cursor.getBlob(_cursorIndexOfDataContent);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and returning the pooled query in finally happens even when reading a
      // column throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UploadBuffer pickItem(long message_id) {
    // Only the first matching row, if any, is read; no match returns null.
    final String _sql = "SELECT * FROM uploadbuffer where uid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, message_id);
    final Cursor _cursor = this.__db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfDstChannel = _cursor.getColumnIndexOrThrow("dst_channel");
      final int _cursorIndexOfDstID = _cursor.getColumnIndexOrThrow("dst_id");
      final int _cursorIndexOfDataType = _cursor.getColumnIndexOrThrow("data_type");
      final int _cursorIndexOfDataCTime = _cursor.getColumnIndexOrThrow("data_ctime");
      final int _cursorIndexOfDataMTime = _cursor.getColumnIndexOrThrow("data_Mtime");
      final int _cursorIndexOfDataContent = _cursor.getColumnIndexOrThrow("data_conent");
      final UploadBuffer _result;
      if(_cursor.moveToFirst()) {
        _result = new UploadBuffer();
        _result.uid = _cursor.getLong(_cursorIndexOfUid);
        _result.dstChannel = (byte) _cursor.getShort(_cursorIndexOfDstChannel);
        _result.dstID = _cursor.getLong(_cursorIndexOfDstID);
        _result.dataType = (byte) _cursor.getShort(_cursorIndexOfDataType);
        _result.dataCTime = _cursor.getLong(_cursorIndexOfDataCTime);
        _result.dataMTime = _cursor.getLong(_cursorIndexOfDataMTime);
        _result.dataContent = _cursor.getBlob(_cursorIndexOfDataContent);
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
  public int getSum() {
    final String _sql = "SELECT count(*) FROM uploadbuffer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = this.__db.query(_statement);
    try {
      final int _result;
      // count(*) always returns one row; the zero branch only guards an empty cursor.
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
