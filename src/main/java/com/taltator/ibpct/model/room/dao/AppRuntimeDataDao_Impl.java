/*
 * Stores one AppRuntimeData row that holds a login status, with reads and the status update fixed
 * to the row whose id is 2006. insert and update write a whole object keyed by its own id.
 * setLoginStatus changes only the loginStatus column of row 2006. Reads come either as a one-shot
 * nullable object or as LiveData that re-runs the same query whenever the AppRuntimeData table
 * changes. Every write runs in its own transaction and first asserts that it is not inside a
 * suspending transaction.
 */
package com.taltator.ibpct.model.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.taltator.ibpct.model.room.entity.AppRuntimeData;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppRuntimeDataDao_Impl implements AppRuntimeDataDao {
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so inserting an object whose id already exists overwrites that row
  // instead of failing.
  private final EntityInsertionAdapter<AppRuntimeData> __insertionAdapterOfAppRuntimeData;

  // The id is bound twice, once as the new value and once in the WHERE clause, so the row keeps
  // its id. An object whose id matches no row changes nothing and raises no error.
  private final EntityDeletionOrUpdateAdapter<AppRuntimeData> __updateAdapterOfAppRuntimeData;

  // One compiled statement is shared across calls, so each use must acquire it and then release
  // it.
  private final SharedSQLiteStatement __preparedStmtOfSetLoginStatus;

  public AppRuntimeDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppRuntimeData = new EntityInsertionAdapter<AppRuntimeData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `AppRuntimeData` (`id`,`loginStatus`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppRuntimeData value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.loginStatus);
      }
    };
    this.__updateAdapterOfAppRuntimeData = new EntityDeletionOrUpdateAdapter<AppRuntimeData>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `AppRuntimeData` SET `id` = ?,`loginStatus` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppRuntimeData value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.loginStatus);
        stmt.bindLong(3, value.id);
      }
    };
    this.__preparedStmtOfSetLoginStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The id is fixed in the SQL, so the caller cannot choose the row. If row 2006 does not
        // exist, the update touches nothing.
        final String _query = "UPDATE AppRuntimeData SET loginStatus = ? WHERE id = 2006";
        return _query;
      }
    };
  }

  @Override
  public void insert(final AppRuntimeData appRuntimeData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppRuntimeData.insert(appRuntimeData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final AppRuntimeData appRuntimeData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAppRuntimeData.handle(appRuntimeData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int setLoginStatus(final int loginStatus) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction opens. It is released in the
    // finally block, so it goes back for reuse even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetLoginStatus.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, loginStatus);
    __db.beginTransaction();
    try {
      // Returns the number of rows changed: 1 when row 2006 exists, 0 when it does not.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetLoginStatus.release(_stmt);
    }
  }

  @Override
  public AppRuntimeData queryData() {
    final String _sql = "SELECT * FROM AppRuntimeData WHERE id = 2006";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLoginStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "loginStatus");
      final AppRuntimeData _result;
      // Only the first row is read. With no row 2006 the method returns null, so callers must
      // check for null.
      if(_cursor.moveToFirst()) {
        _result = new AppRuntimeData();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.loginStatus = _cursor.getInt(_cursorIndexOfLoginStatus);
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
  public LiveData<AppRuntimeData> query() {
    final String _sql = "SELECT * FROM AppRuntimeData WHERE id = 2006";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData watches the AppRuntimeData table by name, so any write to it, including insert,
    // update and setLoginStatus here, makes call() run again. The false flag means the query is
    // not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"AppRuntimeData"}, false, new Callable<AppRuntimeData>() {
      @Override
      public AppRuntimeData call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLoginStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "loginStatus");
          final AppRuntimeData _result;
          if(_cursor.moveToFirst()) {
            _result = new AppRuntimeData();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            _result.loginStatus = _cursor.getInt(_cursorIndexOfLoginStatus);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object is reused on every re-run of call(), so it is released only when this
      // Callable is finalized rather than after each read.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Every column is an int, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
