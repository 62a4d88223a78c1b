/*
 * Keeps a LocalDevice table of device id, channel, IP, port, account and password in SQLite
 * through Room. Writers upsert one device or a list, or clear the whole table. Readers get all
 * rows either as a paged source or as LiveData that reloads when the table changes, or one row
 * looked up by device id and channel. Every method works on the same RoomDatabase, and the insert
 * adapter and delete statement built in the constructor are shared by all calls. Blocking calls
 * must not run inside a suspending transaction.
 */
package com.taltator.ibpct.model.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.paging.PagingSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.taltator.ibpct.model.room.entity.LocalDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SearchLocalDeviceDao_Impl implements SearchLocalDeviceDao {
  private final RoomDatabase __db;

  // One insertion adapter serves both insert and insertAll, so the column order and bind positions
  // are defined only once.
  private final EntityInsertionAdapter<LocalDevice> __insertionAdapterOfLocalDevice;

  // A shared statement compiles the DELETE once and is handed out by acquire and returned by
  // release on each deleteAll call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SearchLocalDeviceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalDevice = new EntityInsertionAdapter<LocalDevice>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE removes any row that conflicts on a key or unique constraint and then
        // inserts, so inserting a device that is already stored overwrites it rather than failing.
        return "INSERT OR REPLACE INTO `LocalDevice` (`DEVICE_TYPE`,`DevChannelNum`,`deviceId`,`deviceIp`,`devicePort`,`deviceAccount`,`devicePwd`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalDevice value) {
        // Each String field is checked for null because bindString does not take null; a null
        // field is stored as SQL NULL and read back as null.
        if (value.getDEVICE_TYPE() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDEVICE_TYPE());
        }
        // The channel and port are ints and are bound as longs, so they are never null in the
        // table.
        stmt.bindLong(2, value.getDevChannelNum());
        if (value.getDeviceId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceId());
        }
        if (value.getDeviceIp() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDeviceIp());
        }
        stmt.bindLong(5, value.getDevicePort());
        if (value.getDeviceAccount() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDeviceAccount());
        }
        if (value.getDevicePwd() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDevicePwd());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM LocalDevice";
        return _query;
      }
    };
  }

  @Override
  public void insert(final LocalDevice localDevice) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The single-row insert runs in its own transaction and commits only if no exception occurs.
      __insertionAdapterOfLocalDevice.insert(localDevice);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<LocalDevice> localDeviceList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so a failure partway rolls back every row
      // of the batch. An empty list inserts nothing.
      __insertionAdapterOfLocalDevice.insert(localDeviceList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released in finally after
    // endTransaction, so it goes back for reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The DELETE has no WHERE clause, so it removes every stored device whatever its id or
      // channel.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public PagingSource<Integer, LocalDevice> queryPagingSource() {
    final String _sql = "SELECT * FROM LocalDevice";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // LimitOffsetPagingSource pages the query with LIMIT and OFFSET and watches the LocalDevice
    // table, invalidating the source when that table changes. Only the row mapping is given here.
    return new LimitOffsetPagingSource<LocalDevice>(_statement, __db, "LocalDevice") {
      @Override
      protected List<LocalDevice> convertRows(Cursor cursor) {
        // Column indexes are looked up by name once per page instead of once per row; a missing
        // column throws instead of reading the wrong column.
        final int _cursorIndexOfDEVICETYPE = CursorUtil.getColumnIndexOrThrow(cursor, "DEVICE_TYPE");
        final int _cursorIndexOfDevChannelNum = CursorUtil.getColumnIndexOrThrow(cursor, "DevChannelNum");
        final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(cursor, "deviceId");
        final int _cursorIndexOfDeviceIp = CursorUtil.getColumnIndexOrThrow(cursor, "deviceIp");
        final int _cursorIndexOfDevicePort = CursorUtil.getColumnIndexOrThrow(cursor, "devicePort");
        final int _cursorIndexOfDeviceAccount = CursorUtil.getColumnIndexOrThrow(cursor, "deviceAccount");
        final int _cursorIndexOfDevicePwd = CursorUtil.getColumnIndexOrThrow(cursor, "devicePwd");
        // The list is sized to the cursor count, and moveToNext walks the rows from before the
        // first, so an empty page gives an empty list, not null.
        final List<LocalDevice> _result = new ArrayList<LocalDevice>(cursor.getCount());
        while(cursor.moveToNext()) {
          final LocalDevice _item;
          _item = new LocalDevice();
          final String _tmpDEVICE_TYPE;
          // isNull is checked before getString so that a NULL column stays null in the entity. The
          // int columns are read straight with getInt, which turns NULL into 0.
          if (cursor.isNull(_cursorIndexOfDEVICETYPE)) {
            _tmpDEVICE_TYPE = null;
          } else {
            _tmpDEVICE_TYPE = cursor.getString(_cursorIndexOfDEVICETYPE);
          }
          _item.setDEVICE_TYPE(_tmpDEVICE_TYPE);
          final int _tmpDevChannelNum;
          _tmpDevChannelNum = cursor.getInt(_cursorIndexOfDevChannelNum);
          _item.setDevChannelNum(_tmpDevChannelNum);
          final String _tmpDeviceId;
          if (cursor.isNull(_cursorIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = cursor.getString(_cursorIndexOfDeviceId);
          }
          _item.setDeviceId(_tmpDeviceId);
          final String _tmpDeviceIp;
          if (cursor.isNull(_cursorIndexOfDeviceIp)) {
            _tmpDeviceIp = null;
          } else {
            _tmpDeviceIp = cursor.getString(_cursorIndexOfDeviceIp);
          }
          _item.setDeviceIp(_tmpDeviceIp);
          final int _tmpDevicePort;
          _tmpDevicePort = cursor.getInt(_cursorIndexOfDevicePort);
          _item.setDevicePort(_tmpDevicePort);
          final String _tmpDeviceAccount;
          if (cursor.isNull(_cursorIndexOfDeviceAccount)) {
            _tmpDeviceAccount = null;
          } else {
            _tmpDeviceAccount = cursor.getString(_cursorIndexOfDeviceAccount);
          }
          _item.setDeviceAccount(_tmpDeviceAccount);
          final String _tmpDevicePwd;
          if (cursor.isNull(_cursorIndexOfDevicePwd)) {
            _tmpDevicePwd = null;
          } else {
            _tmpDevicePwd = cursor.getString(_cursorIndexOfDevicePwd);
          }
          _item.setDevicePwd(_tmpDevicePwd);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  @Override
  public LiveData<List<LocalDevice>> queryPagingSourceLiveData() {
    final String _sql = "SELECT * FROM LocalDevice";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Callable runs again each time the invalidation tracker sees a change to LocalDevice, so
    // observers get a fresh full list after every insert or deleteAll. The false flag means the
    // query is not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"LocalDevice"}, false, new Callable<List<LocalDevice>>() {
      @Override
      public List<LocalDevice> call() throws Exception {
        // The cursor is opened and closed within each call, but the query statement is kept for
        // the whole life of the LiveData because every refresh reuses it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDEVICETYPE = CursorUtil.getColumnIndexOrThrow(_cursor, "DEVICE_TYPE");
          final int _cursorIndexOfDevChannelNum = CursorUtil.getColumnIndexOrThrow(_cursor, "DevChannelNum");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfDeviceIp = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceIp");
          final int _cursorIndexOfDevicePort = CursorUtil.getColumnIndexOrThrow(_cursor, "devicePort");
          final int _cursorIndexOfDeviceAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceAccount");
          final int _cursorIndexOfDevicePwd = CursorUtil.getColumnIndexOrThrow(_cursor, "devicePwd");
          // The result is never null: an empty table gives an empty list, and the rows are mapped
          // the same way as in the paged source.
          final List<LocalDevice> _result = new ArrayList<LocalDevice>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LocalDevice _item;
            _item = new LocalDevice();
            final String _tmpDEVICE_TYPE;
            if (_cursor.isNull(_cursorIndexOfDEVICETYPE)) {
              _tmpDEVICE_TYPE = null;
            } else {
              _tmpDEVICE_TYPE = _cursor.getString(_cursorIndexOfDEVICETYPE);
            }
            _item.setDEVICE_TYPE(_tmpDEVICE_TYPE);
            final int _tmpDevChannelNum;
            _tmpDevChannelNum = _cursor.getInt(_cursorIndexOfDevChannelNum);
            _item.setDevChannelNum(_tmpDevChannelNum);
            final String _tmpDeviceId;
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            }
            _item.setDeviceId(_tmpDeviceId);
            final String _tmpDeviceIp;
            if (_cursor.isNull(_cursorIndexOfDeviceIp)) {
              _tmpDeviceIp = null;
            } else {
              _tmpDeviceIp = _cursor.getString(_cursorIndexOfDeviceIp);
            }
            _item.setDeviceIp(_tmpDeviceIp);
            final int _tmpDevicePort;
            _tmpDevicePort = _cursor.getInt(_cursorIndexOfDevicePort);
            _item.setDevicePort(_tmpDevicePort);
            final String _tmpDeviceAccount;
            if (_cursor.isNull(_cursorIndexOfDeviceAccount)) {
              _tmpDeviceAccount = null;
            } else {
              _tmpDeviceAccount = _cursor.getString(_cursorIndexOfDeviceAccount);
            }
            _item.setDeviceAccount(_tmpDeviceAccount);
            final String _tmpDevicePwd;
            if (_cursor.isNull(_cursorIndexOfDevicePwd)) {
              _tmpDevicePwd = null;
            } else {
              _tmpDevicePwd = _cursor.getString(_cursorIndexOfDevicePwd);
            }
            _item.setDevicePwd(_tmpDevicePwd);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement goes back to the pool only when the Callable is garbage collected, because
        // it must stay available for every later refresh.
        _statement.release();
      }
    });
  }

  @Override
  public LocalDevice queryItem(final String deviceId, final int channel) {
    // The lookup matches on device id and channel together, so one device can have one row per
    // channel.
    final String _sql = "SELECT * FROM LocalDevice WHERE deviceId = ? AND DevChannelNum = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null deviceId is bound as NULL, and the condition deviceId = NULL is never true in SQL, so
    // a null id always returns null instead of matching rows with a null id.
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // The placeholders count from 1, so the channel goes to position 2 after the id.
    _argIndex = 2;
    _statement.bindLong(_argIndex, channel);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDEVICETYPE = CursorUtil.getColumnIndexOrThrow(_cursor, "DEVICE_TYPE");
      final int _cursorIndexOfDevChannelNum = CursorUtil.getColumnIndexOrThrow(_cursor, "DevChannelNum");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfDeviceIp = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceIp");
      final int _cursorIndexOfDevicePort = CursorUtil.getColumnIndexOrThrow(_cursor, "devicePort");
      final int _cursorIndexOfDeviceAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceAccount");
      final int _cursorIndexOfDevicePwd = CursorUtil.getColumnIndexOrThrow(_cursor, "devicePwd");
      final LocalDevice _result;
      // Only the first matching row is read; if no row matches, the method returns null.
      if (_cursor.moveToFirst()) {
        _result = new LocalDevice();
        final String _tmpDEVICE_TYPE;
        if (_cursor.isNull(_cursorIndexOfDEVICETYPE)) {
          _tmpDEVICE_TYPE = null;
        } else {
          _tmpDEVICE_TYPE = _cursor.getString(_cursorIndexOfDEVICETYPE);
        }
        _result.setDEVICE_TYPE(_tmpDEVICE_TYPE);
        final int _tmpDevChannelNum;
        _tmpDevChannelNum = _cursor.getInt(_cursorIndexOfDevChannelNum);
        _result.setDevChannelNum(_tmpDevChannelNum);
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _result.setDeviceId(_tmpDeviceId);
        final String _tmpDeviceIp;
        if (_cursor.isNull(_cursorIndexOfDeviceIp)) {
          _tmpDeviceIp = null;
        } else {
          _tmpDeviceIp = _cursor.getString(_cursorIndexOfDeviceIp);
        }
        _result.setDeviceIp(_tmpDeviceIp);
        final int _tmpDevicePort;
        _tmpDevicePort = _cursor.getInt(_cursorIndexOfDevicePort);
        _result.setDevicePort(_tmpDevicePort);
        final String _tmpDeviceAccount;
        if (_cursor.isNull(_cursorIndexOfDeviceAccount)) {
          _tmpDeviceAccount = null;
        } else {
          _tmpDeviceAccount = _cursor.getString(_cursorIndexOfDeviceAccount);
        }
        _result.setDeviceAccount(_tmpDeviceAccount);
        final String _tmpDevicePwd;
        if (_cursor.isNull(_cursorIndexOfDevicePwd)) {
          _tmpDevicePwd = null;
        } else {
          _tmpDevicePwd = _cursor.getString(_cursorIndexOfDevicePwd);
        }
        _result.setDevicePwd(_tmpDevicePwd);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The entity fields use only built-in column types, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
