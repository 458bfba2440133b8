/*
 * Implements MemoDao over a RoomDatabase. Insert, delete and the conditional update each run
 * inside a transaction that is marked successful only after the statement runs, so a thrown
 * exception leaves nothing written. The insert, delete and update statements are built once in the
 * constructor and reused. The two reads acquire a pooled query on each call, and they close the
 * cursor and release the query in finally.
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

@SuppressWarnings({"unchecked", "deprecation"})
public class MemoDao_Impl implements MemoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMemo;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMemo;

  private final SharedSQLiteStatement __preparedStmtOfUpdateContent;

  public MemoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMemo = new EntityInsertionAdapter<Memo>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a uid of 0 into NULL so SQLite assigns a fresh rowid; OR IGNORE skips a row
        // whose stamp already exists under the unique index.
        return "INSERT OR IGNORE INTO `Memo`(`uid`,`content`,`stamp`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Memo value) {
        stmt.bindLong(1, value.uid);
        if (value.content == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.content);
        }
        stmt.bindLong(3, value.stamp);
      }
    };
    this.__deletionAdapterOfMemo = new EntityDeletionOrUpdateAdapter<Memo>(__db) {
      @Override
      public String createQuery() {
        // Only uid is bound, so the other fields of the passed Memo play no part in which row is
        // deleted.
        return "DELETE FROM `Memo` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Memo value) {
        stmt.bindLong(1, value.uid);
      }
    };
    this.__preparedStmtOfUpdateContent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE memo SET content=?,stamp=? WHERE uid=? AND stamp<?";
        return _query;
      }
    };
  }

  @Override
  public long insert(Memo memo) {
    __db.beginTransaction();
    try {
      // Returns the new uid, or -1 when the insert was ignored.
      long _result = __insertionAdapterOfMemo.insertAndReturnId(memo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Memo memo) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfMemo.handle(memo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateContent(long uid, long stamp, String content) {
    // The shared statement is released in finally after the transaction ends, so it goes back for
    // reuse even if the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateContent.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (content == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, content);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, stamp);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, uid);
      _argIndex = 4;
      // stamp is bound twice, as the new value and as the guard: a stored stamp of 100 is replaced
      // by a call with 150, but a call with 100 or 90 changes nothing.
      _stmt.bindLong(_argIndex, stamp);
      // A new stamp already held by another memo breaks the unique index; the exception skips
      // setTransactionSuccessful, so nothing is written.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateContent.release(_stmt);
    }
  }

  @Override
  public List<Memo> getAll() {
    final String _sql = "SELECT * FROM memo ORDER BY stamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name, so the order in which SELECT * returns them does not
      // matter.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfStamp = _cursor.getColumnIndexOrThrow("stamp");
      final List<Memo> _result = new ArrayList<Memo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Memo _item;
        _item = new Memo();
        _item.uid = _cursor.getLong(_cursorIndexOfUid);
        _item.content = _cursor.getString(_cursorIndexOfContent);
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
  public String getContent(long uid) {
    final String _sql = "SELECT content FROM memo WHERE uid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        // A missing row and a NULL content both yield null, so callers cannot tell them apart.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
