/*
 * Stores and reads cloud-video records for five SQLite tables through Room: SelfCloudVideo,
 * CloudCurrentPackageInfo, CloudVideoDateInMonth, SelfCloudVideoItem and CloudOrderItem. The
 * constructor builds each insertion, deletion and update statement once against the RoomDatabase
 * held in __db. Each public method then borrows the matching adapter or pooled query, binds its
 * arguments by position and runs it. Writes and the count and list reads run synchronously on the
 * caller's thread, while the package, date and paged list lookups return LiveData or PagingSource
 * objects that rerun their SQL when Room reports the watched table changed. Column-to-field
 * mapping is written out per query, so a schema change must be mirrored in the SQL strings, the
 * bind positions and the cursor reads together.
 */
package com.taltator.ibpct.model.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.paging.PagingSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.taltator.ibpct.model.room.entity.CloudCurrentPackageInfo;
import com.taltator.ibpct.model.room.entity.CloudOrderItem;
import com.taltator.ibpct.model.room.entity.CloudVideoDateInMonth;
import com.taltator.ibpct.model.room.entity.SelfCloudVideo;
import com.taltator.ibpct.model.room.entity.SelfCloudVideoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Keeps one adapter or shared statement per write operation, so repeated calls reuse compiled SQL
 * instead of preparing it again on every call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SelfCloudDao_Impl implements SelfCloudDao {
  // Database that every adapter, statement and query here is bound to. It owns the transactions
  // the write methods open and the invalidation tracker that refreshes the LiveData and paging
  // results.
  private final RoomDatabase __db;

  // Writes SelfCloudVideo rows with REPLACE semantics. Only insert(SelfCloudVideo) uses it.
  private final EntityInsertionAdapter<SelfCloudVideo> __insertionAdapterOfSelfCloudVideo;

  // Writes CloudCurrentPackageInfo rows. A clashing row is replaced, so a later insert for the
  // same key overwrites the earlier package data.
  private final EntityInsertionAdapter<CloudCurrentPackageInfo> __insertionAdapterOfCloudCurrentPackageInfo;

  // Writes CloudVideoDateInMonth rows, replacing any row that clashes on a key.
  private final EntityInsertionAdapter<CloudVideoDateInMonth> __insertionAdapterOfCloudVideoDateInMonth;

  // Shared by the single-item and list overloads of insert for SelfCloudVideoItem, so both use the
  // same column order and replace behaviour.
  private final EntityInsertionAdapter<SelfCloudVideoItem> __insertionAdapterOfSelfCloudVideoItem;

  // Writes batches of CloudOrderItem rows for insertCloudOrderItem.
  private final EntityInsertionAdapter<CloudOrderItem> __insertionAdapterOfCloudOrderItem;

  // Deletes SelfCloudVideo rows by dcsmId alone. Every other field of the passed object is ignored
  // when matching.
  private final EntityDeletionOrUpdateAdapter<SelfCloudVideo> __deletionAdapterOfSelfCloudVideo;

  // Reusable DELETE that clearAllCloudVideo runs. It targets the SelfCloudVideoItem table and is
  // keyed only by deviceId.
  private final SharedSQLiteStatement __preparedStmtOfClearAllCloudVideo;

  // UPDATE keyed by amId, so it changes at most the items sharing that amId.
  // setChooseStatus(String, int) uses it.
  private final SharedSQLiteStatement __preparedStmtOfSetChooseStatus;

  // UPDATE keyed by deviceId, so every item of that device changes at once. setChooseStatus(int,
  // String) uses it.
  private final SharedSQLiteStatement __preparedStmtOfSetChooseStatus_1;

  // Only builds the adapter objects; no SQL runs and nothing is compiled here. Room prepares each
  // createQuery string when its adapter or statement is first acquired, then reuses it.
  public SelfCloudDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSelfCloudVideo = new EntityInsertionAdapter<SelfCloudVideo>(__db) {
      @Override
      public String createQuery() {
        // Ten placeholders, filled at positions 1 to 10 in the bind method below in the same
        // column order. REPLACE deletes any row that clashes on a key and writes these values in
        // its place.
        return "INSERT OR REPLACE INTO `SelfCloudVideo` (`dcsmId`,`recordType`,`bjTypes`,`sysSlotTime`,`realSlotTime`,`tsStartTime`,`tsEndTime`,`videoTotalSize`,`videoTotalTime`,`videoThumb`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SelfCloudVideo value) {
        // Every column of this table is numeric and is bound with bindLong without a null check.
        // The positions must stay in step with the column list in createQuery, or values land in
        // the wrong columns.
        stmt.bindLong(1, value.getDcsmId());
        stmt.bindLong(2, value.getRecordType());
        stmt.bindLong(3, value.getBjTypes());
        stmt.bindLong(4, value.getSysSlotTime());
        stmt.bindLong(5, value.getRealSlotTime());
        stmt.bindLong(6, value.getTsStartTime());
        stmt.bindLong(7, value.getTsEndTime());
        stmt.bindLong(8, value.getVideoTotalSize());
        stmt.bindLong(9, value.getVideoTotalTime());
        stmt.bindLong(10, value.getVideoThumb());
      }
    };
    this.__insertionAdapterOfCloudCurrentPackageInfo = new EntityInsertionAdapter<CloudCurrentPackageInfo>(__db) {
      @Override
      public String createQuery() {
        // Nine columns. iotId, packageName and deviceId are strings that may be stored as NULL;
        // the rest are numeric.
        return "INSERT OR REPLACE INTO `CloudCurrentPackageInfo` (`iotId`,`status`,`packageName`,`orderStartTime`,`orderEndTime`,`serviceDay`,`videoNum`,`deviceId`,`channel`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CloudCurrentPackageInfo value) {
        // String columns get an explicit bindNull because bindString does not accept null. Numeric
        // columns go straight to bindLong.
        if (value.getIotId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIotId());
        }
        stmt.bindLong(2, value.getStatus());
        if (value.getPackageName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPackageName());
        }
        stmt.bindLong(4, value.getOrderStartTime());
        stmt.bindLong(5, value.getOrderEndTime());
        stmt.bindLong(6, value.getServiceDay());
        stmt.bindLong(7, value.getVideoNum());
        if (value.getDeviceId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDeviceId());
        }
        stmt.bindLong(9, value.getChannel());
      }
    };
    this.__insertionAdapterOfCloudVideoDateInMonth = new EntityInsertionAdapter<CloudVideoDateInMonth>(__db) {
      @Override
      public String createQuery() {
        // Three columns; deviceId and dateString may be stored as NULL, and channel is always
        // numeric.
        return "INSERT OR REPLACE INTO `CloudVideoDateInMonth` (`deviceId`,`channel`,`dateString`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CloudVideoDateInMonth value) {
        // This entity is read through public fields rather than getters, the same way the query
        // method further down fills them back in.
        if (value.deviceId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.deviceId);
        }
        stmt.bindLong(2, value.channel);
        if (value.dateString == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.dateString);
        }
      }
    };
    this.__insertionAdapterOfSelfCloudVideoItem = new EntityInsertionAdapter<SelfCloudVideoItem>(__db) {
      @Override
      public String createQuery() {
        // Fourteen columns in this exact order. Bind positions 1 to 14 below follow it, so adding
        // a column means changing both the string and the bind method.
        return "INSERT OR REPLACE INTO `SelfCloudVideoItem` (`amId`,`deviceId`,`channel`,`pic`,`type`,`alarmTime`,`isRead`,`eventId`,`typeName`,`deviceName`,`deviceModel`,`haveVideotape`,`chooseStatus`,`userId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SelfCloudVideoItem value) {
        // Each nullable string field maps to SQL NULL when absent, so a row read back later gets
        // null for that field rather than an empty string.
        if (value.amId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.amId);
        }
        if (value.deviceId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.deviceId);
        }
        stmt.bindLong(3, value.channel);
        if (value.pic == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.pic);
        }
        stmt.bindLong(5, value.type);
        stmt.bindLong(6, value.alarmTime);
        stmt.bindLong(7, value.isRead);
        if (value.eventId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.eventId);
        }
        if (value.typeName == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.typeName);
        }
        if (value.deviceName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.deviceName);
        }
        if (value.deviceModel == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.deviceModel);
        }
        stmt.bindLong(12, value.haveVideotape);
        // chooseStatus is stored with whatever value the item carries. The shared UPDATE
        // statements later change it in place without rewriting the other columns of the row.
        stmt.bindLong(13, value.chooseStatus);
        if (value.userId == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.userId);
        }
      }
    };
    this.__insertionAdapterOfCloudOrderItem = new EntityInsertionAdapter<CloudOrderItem>(__db) {
      @Override
      public String createQuery() {
        // Nine placeholders, userId first and orderId last. A clashing order row is overwritten
        // rather than duplicated.
        return "INSERT OR REPLACE INTO `CloudOrderItem` (`userId`,`deviceId`,`channel`,`packageName`,`serviceCycle`,`status`,`startTime`,`endTime`,`orderId`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CloudOrderItem value) {
        // Same pattern as the other adapters: strings are checked for null before binding, and
        // numbers are bound directly.
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        stmt.bindLong(3, value.getChannel());
        if (value.getPackageName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPackageName());
        }
        stmt.bindLong(5, value.getServiceCycle());
        stmt.bindLong(6, value.getStatus());
        stmt.bindLong(7, value.getStartTime());
        stmt.bindLong(8, value.getEndTime());
        // orderId is bound last, at position 9, to match its place at the end of the column list.
        if (value.getOrderId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getOrderId());
        }
      }
    };
    this.__deletionAdapterOfSelfCloudVideo = new EntityDeletionOrUpdateAdapter<SelfCloudVideo>(__db) {
      @Override
      public String createQuery() {
        // Only the dcsmId placeholder exists, so any SelfCloudVideo object with the right dcsmId
        // removes that row, whatever its other fields hold.
        return "DELETE FROM `SelfCloudVideo` WHERE `dcsmId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SelfCloudVideo value) {
        // Binding the one key column is all the DELETE needs. The object passed in is not changed.
        stmt.bindLong(1, value.getDcsmId());
      }
    };
    this.__preparedStmtOfClearAllCloudVideo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every SelfCloudVideoItem row for the bound deviceId, whatever its channel, type
        // or chooseStatus.
        final String _query = "DELETE FROM SelfCloudVideoItem WHERE deviceId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetChooseStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // chooseStatus is the first placeholder and amId the second, matching the order of SET and
        // WHERE.
        final String _query = "UPDATE SelfCloudVideoItem SET chooseStatus = ? WHERE amId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetChooseStatus_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same shape as the amId update, but every row of the device matches, so a single call can
        // change many rows.
        final String _query = "UPDATE SelfCloudVideoItem SET chooseStatus = ? WHERE deviceId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final SelfCloudVideo selfCloudVideo) {
    // Fails fast when called from inside a suspending Room transaction, because this method opens
    // its own blocking transaction on the caller's thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // If the adapter throws, setTransactionSuccessful is skipped, and endTransaction in finally
    // then rolls the insert back instead of committing it.
    try {
      __insertionAdapterOfSelfCloudVideo.insert(selfCloudVideo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final CloudCurrentPackageInfo cloudCurrentPackageInfo) {
    // Same transaction pattern as the other inserts: commit only when the adapter returns
    // normally.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCloudCurrentPackageInfo.insert(cloudCurrentPackageInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final CloudVideoDateInMonth cloudVideoDateInMonth) {
    // Wrapped in its own transaction even though it is a single row, so a failure leaves the table
    // untouched.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCloudVideoDateInMonth.insert(cloudVideoDateInMonth);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final SelfCloudVideoItem selfCloudVideoItem) {
    // Single-item insert. It shares the adapter with the list overload below.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSelfCloudVideoItem.insert(selfCloudVideoItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<SelfCloudVideoItem> selfCloudVideoItemList) {
    // The whole list goes in one transaction: if any row fails, none of them stay. An empty list
    // runs no insert and commits an empty transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSelfCloudVideoItem.insert(selfCloudVideoItemList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertCloudOrderItem(final List<CloudOrderItem> cloudOrderItemList) {
    // Items are inserted one after another in list order. If two items clash on a key, the later
    // one wins, because each insert replaces the row written before it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCloudOrderItem.insert(cloudOrderItemList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final SelfCloudVideo selfCloudVideo) {
    // The adapter's handle call returns a row count that is dropped here. When no row has that
    // dcsmId, nothing changes and no error is raised.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSelfCloudVideo.handle(selfCloudVideo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAllCloudVideo(final String deviceId) {
    // Arguments are bound before the transaction begins, so binding itself never needs a rollback.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllCloudVideo.acquire();
    int _argIndex = 1;
    // A null deviceId binds NULL. In SQL, deviceId = NULL is never true, so such a call deletes no
    // rows.
    if (deviceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAllCloudVideo.release(_stmt);
    }
  }

  @Override
  public int setChooseStatus(final String amId, final int chooseStatus) {
    // Returns how many rows changed: 1 when amId matches one item, 0 when it matches none or when
    // amId is null.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetChooseStatus.acquire();
    int _argIndex = 1;
    // chooseStatus takes position 1 because SET comes before WHERE in the SQL, even though it is
    // the method's second parameter.
    _stmt.bindLong(_argIndex, chooseStatus);
    _argIndex = 2;
    if (amId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, amId);
    }
    __db.beginTransaction();
    try {
      // The count is taken before the commit. Returning from inside try still runs the finally
      // block, so the transaction ends and the statement is released.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetChooseStatus.release(_stmt);
    }
  }

  @Override
  public int setChooseStatus(final int chooseStatus, final String deviceId) {
    // Same as the amId overload but over a whole device. The two overloads differ only in argument
    // order, so setChooseStatus(1, "d1") sets chooseStatus to 1 on every item of device d1, while
    // setChooseStatus("a1", 1) touches only item a1.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetChooseStatus_1.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, chooseStatus);
    _argIndex = 2;
    if (deviceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceId);
    }
    __db.beginTransaction();
    try {
      // With five items for the device, this returns 5, even when some already held the new
      // chooseStatus, because SQLite counts every row the WHERE clause matched.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetChooseStatus_1.release(_stmt);
    }
  }

  @Override
  public LiveData<CloudCurrentPackageInfo> query(final String deviceId, final int channel) {
    // Binds deviceId and channel once, then gives Room a Callable to rerun on its query executor
    // whenever the CloudCurrentPackageInfo table is invalidated. Observers receive each new
    // result.
    final String _sql = "SELECT * FROM CloudCurrentPackageInfo WHERE deviceId = ? AND channel = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, channel);
    // The table array is what the tracker watches, so writes to other tables never refresh this
    // LiveData. The false flag runs the Callable outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"CloudCurrentPackageInfo"}, false, new Callable<CloudCurrentPackageInfo>() {
      @Override
      public CloudCurrentPackageInfo call() throws Exception {
        // The same bound statement is reused on every rerun. That is why it is released only in
        // finalize and not after the first query.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name because SELECT * does not fix their positions. A missing
          // column throws here instead of silently reading the wrong field.
          final int _cursorIndexOfIotId = CursorUtil.getColumnIndexOrThrow(_cursor, "iotId");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
          final int _cursorIndexOfOrderStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "orderStartTime");
          final int _cursorIndexOfOrderEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "orderEndTime");
          final int _cursorIndexOfServiceDay = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceDay");
          final int _cursorIndexOfVideoNum = CursorUtil.getColumnIndexOrThrow(_cursor, "videoNum");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
          final CloudCurrentPackageInfo _result;
          // Only the first row the cursor yields is mapped, and with no ORDER BY, SQLite decides
          // which row that is. When nothing matches, the LiveData delivers null, which observers
          // must handle.
          if(_cursor.moveToFirst()) {
            _result = new CloudCurrentPackageInfo();
            _result.setIotId(_cursor.isNull(_cursorIndexOfIotId) ? null : _cursor.getString(_cursorIndexOfIotId));
            _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            _result.setPackageName(_cursor.isNull(_cursorIndexOfPackageName) ? null : _cursor.getString(_cursorIndexOfPackageName));
            _result.setOrderStartTime(_cursor.getInt(_cursorIndexOfOrderStartTime));
            _result.setOrderEndTime(_cursor.getInt(_cursorIndexOfOrderEndTime));
            _result.setServiceDay(_cursor.getInt(_cursorIndexOfServiceDay));
            _result.setVideoNum(_cursor.getInt(_cursorIndexOfVideoNum));
            _result.setDeviceId(_cursor.isNull(_cursorIndexOfDeviceId) ? null : _cursor.getString(_cursorIndexOfDeviceId));
            _result.setChannel(_cursor.getInt(_cursorIndexOfChannel));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on every run, including failed ones, while the statement stays
          // bound for the next run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<CloudVideoDateInMonth> queryCloudVideoDateInMonth(final String deviceId,
      final int channel) {
    // Same LiveData pattern as the package lookup, watching the CloudVideoDateInMonth table
    // instead.
    final String _sql = "SELECT * FROM CloudVideoDateInMonth WHERE deviceId = ? AND channel = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, channel);
    return __db.getInvalidationTracker().createLiveData(new String[]{"CloudVideoDateInMonth"}, false, new Callable<CloudVideoDateInMonth>() {
      @Override
      public CloudVideoDateInMonth call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
          final int _cursorIndexOfDateString = CursorUtil.getColumnIndexOrThrow(_cursor, "dateString");
          final CloudVideoDateInMonth _result;
          // First matching row only; null when there is none.
          if(_cursor.moveToFirst()) {
            _result = new CloudVideoDateInMonth();
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _result.deviceId = null;
            } else {
              _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
            }
            _result.channel = _cursor.getInt(_cursorIndexOfChannel);
            if (_cursor.isNull(_cursorIndexOfDateString)) {
              _result.dateString = null;
            } else {
              _result.dateString = _cursor.getString(_cursorIndexOfDateString);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public PagingSource<Integer, SelfCloudVideoItem> queryCloudVideoList(final String deviceId,
      final int channel, final int type) {
    // LimitOffsetPagingSource wraps this SQL with LIMIT and OFFSET for each page. It invalidates
    // itself when the SelfCloudVideoItem table changes, so each source serves one snapshot and a
    // fresh one comes from calling this method again.
    final String _sql = "SELECT * FROM SelfCloudVideoItem WHERE deviceId = ? AND channel = ? AND type = ? ORDER BY alarmTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (deviceId == null) {
      // deviceId, channel and type are bound once for the lifetime of this source. Every page
      // reuses these values.
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, channel);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    // ORDER BY alarmTime DESC puts the newest first. Alarm times 300, 200 and 100 come back in
    // that order, and a page of size 2 at offset 2 holds just the 100 row.
    return new LimitOffsetPagingSource<SelfCloudVideoItem>(_statement, __db, "SelfCloudVideoItem") {
      @Override
      protected List<SelfCloudVideoItem> convertRows(Cursor cursor) {
        final int _cursorIndexOfAmId = CursorUtil.getColumnIndexOrThrow(cursor, "amId");
        final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(cursor, "deviceId");
        final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(cursor, "channel");
        final int _cursorIndexOfPic = CursorUtil.getColumnIndexOrThrow(cursor, "pic");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
        final int _cursorIndexOfAlarmTime = CursorUtil.getColumnIndexOrThrow(cursor, "alarmTime");
        final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(cursor, "isRead");
        final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(cursor, "eventId");
        final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(cursor, "typeName");
        final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(cursor, "deviceName");
        final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(cursor, "deviceModel");
        final int _cursorIndexOfHaveVideotape = CursorUtil.getColumnIndexOrThrow(cursor, "haveVideotape");
        final int _cursorIndexOfChooseStatus = CursorUtil.getColumnIndexOrThrow(cursor, "chooseStatus");
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
        // The list is pre-sized to the page's row count, so adding each item never grows it.
        final List<SelfCloudVideoItem> _result = new ArrayList<SelfCloudVideoItem>(cursor.getCount());
        while(cursor.moveToNext()) {
          final SelfCloudVideoItem _item;
          _item = new SelfCloudVideoItem();
          if (cursor.isNull(_cursorIndexOfAmId)) {
            _item.amId = null;
          } else {
            _item.amId = cursor.getString(_cursorIndexOfAmId);
          }
          if (cursor.isNull(_cursorIndexOfDeviceId)) {
            _item.deviceId = null;
          } else {
            _item.deviceId = cursor.getString(_cursorIndexOfDeviceId);
          }
          _item.channel = cursor.getInt(_cursorIndexOfChannel);
          if (cursor.isNull(_cursorIndexOfPic)) {
            _item.pic = null;
          } else {
            _item.pic = cursor.getString(_cursorIndexOfPic);
          }
          _item.type = cursor.getInt(_cursorIndexOfType);
          _item.alarmTime = cursor.getInt(_cursorIndexOfAlarmTime);
          _item.isRead = cursor.getInt(_cursorIndexOfIsRead);
          if (cursor.isNull(_cursorIndexOfEventId)) {
            _item.eventId = null;
          } else {
            _item.eventId = cursor.getString(_cursorIndexOfEventId);
          }
          if (cursor.isNull(_cursorIndexOfTypeName)) {
            _item.typeName = null;
          } else {
            _item.typeName = cursor.getString(_cursorIndexOfTypeName);
          }
          if (cursor.isNull(_cursorIndexOfDeviceName)) {
            _item.deviceName = null;
          } else {
            _item.deviceName = cursor.getString(_cursorIndexOfDeviceName);
          }
          if (cursor.isNull(_cursorIndexOfDeviceModel)) {
            _item.deviceModel = null;
          } else {
            _item.deviceModel = cursor.getString(_cursorIndexOfDeviceModel);
          }
          _item.haveVideotape = cursor.getInt(_cursorIndexOfHaveVideotape);
          _item.chooseStatus = cursor.getInt(_cursorIndexOfChooseStatus);
          if (cursor.isNull(_cursorIndexOfUserId)) {
            _item.userId = null;
          } else {
            _item.userId = cursor.getString(_cursorIndexOfUserId);
          }
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  @Override
  public PagingSource<Integer, CloudOrderItem> queryOldCloudOrderItemList(final String userId,
      final String deviceId, final int channel) {
    // Matches only orders with status 6, newest startTime first. A null userId or deviceId binds
    // NULL and matches no rows, because = NULL is never true.
    final String _sql = "SELECT * FROM CloudOrderItem WHERE userId = ? AND deviceId = ? AND channel = ? AND status = 6 ORDER BY startTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, channel);
    // Watches CloudOrderItem, so insertCloudOrderItem invalidates any live source built here.
    return new LimitOffsetPagingSource<CloudOrderItem>(_statement, __db, "CloudOrderItem") {
      @Override
      protected List<CloudOrderItem> convertRows(Cursor cursor) {
        // Same name-based lookup as the other queries. All nine columns must exist in the table,
        // or the first page load throws.
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
        final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(cursor, "deviceId");
        final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(cursor, "channel");
        final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(cursor, "packageName");
        final int _cursorIndexOfServiceCycle = CursorUtil.getColumnIndexOrThrow(cursor, "serviceCycle");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
        final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
        final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(cursor, "endTime");
        final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(cursor, "orderId");
        final List<CloudOrderItem> _result = new ArrayList<CloudOrderItem>(cursor.getCount());
        while(cursor.moveToNext()) {
          final CloudOrderItem _item;
          _item = new CloudOrderItem();
          // Nullable strings are mapped through a ternary, so absent values arrive as null, not as
          // empty strings.
          _item.setUserId(cursor.isNull(_cursorIndexOfUserId) ? null : cursor.getString(_cursorIndexOfUserId));
          _item.setDeviceId(cursor.isNull(_cursorIndexOfDeviceId) ? null : cursor.getString(_cursorIndexOfDeviceId));
          _item.setChannel(cursor.getInt(_cursorIndexOfChannel));
          _item.setPackageName(cursor.isNull(_cursorIndexOfPackageName) ? null : cursor.getString(_cursorIndexOfPackageName));
          _item.setServiceCycle(cursor.getInt(_cursorIndexOfServiceCycle));
          _item.setStatus(cursor.getInt(_cursorIndexOfStatus));
          _item.setStartTime(cursor.getInt(_cursorIndexOfStartTime));
          _item.setEndTime(cursor.getInt(_cursorIndexOfEndTime));
          _item.setOrderId(cursor.isNull(_cursorIndexOfOrderId) ? null : cursor.getString(_cursorIndexOfOrderId));
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  @Override
  public PagingSource<Integer, CloudOrderItem> queryCurrentCloudOrderItemList(final String userId,
      final String deviceId, final int channel) {
    // status <= 5 covers every value up to and including 5, negative ones too. It cannot overlap
    // the status = 6 filter of queryOldCloudOrderItemList, so an order appears in at most one of
    // the two lists.
    final String _sql = "SELECT * FROM CloudOrderItem WHERE userId = ? AND deviceId = ? AND channel = ? AND status <= 5 ORDER BY startTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, channel);
    // Each page runs the filtered, ordered query with its own LIMIT and OFFSET. Rows inserted
    // between page loads invalidate the source rather than shifting its pages.
    return new LimitOffsetPagingSource<CloudOrderItem>(_statement, __db, "CloudOrderItem") {
      @Override
      protected List<CloudOrderItem> convertRows(Cursor cursor) {
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
        final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(cursor, "deviceId");
        final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(cursor, "channel");
        final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(cursor, "packageName");
        final int _cursorIndexOfServiceCycle = CursorUtil.getColumnIndexOrThrow(cursor, "serviceCycle");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
        final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
        final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(cursor, "endTime");
        final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(cursor, "orderId");
        final List<CloudOrderItem> _result = new ArrayList<CloudOrderItem>(cursor.getCount());
        // One CloudOrderItem per row, filled through setters in the column order of the table.
        while(cursor.moveToNext()) {
          final CloudOrderItem _item;
          _item = new CloudOrderItem();
          _item.setUserId(cursor.isNull(_cursorIndexOfUserId) ? null : cursor.getString(_cursorIndexOfUserId));
          _item.setDeviceId(cursor.isNull(_cursorIndexOfDeviceId) ? null : cursor.getString(_cursorIndexOfDeviceId));
          _item.setChannel(cursor.getInt(_cursorIndexOfChannel));
          _item.setPackageName(cursor.isNull(_cursorIndexOfPackageName) ? null : cursor.getString(_cursorIndexOfPackageName));
          _item.setServiceCycle(cursor.getInt(_cursorIndexOfServiceCycle));
          _item.setStatus(cursor.getInt(_cursorIndexOfStatus));
          _item.setStartTime(cursor.getInt(_cursorIndexOfStartTime));
          _item.setEndTime(cursor.getInt(_cursorIndexOfEndTime));
          _item.setOrderId(cursor.isNull(_cursorIndexOfOrderId) ? null : cursor.getString(_cursorIndexOfOrderId));
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  @Override
  public int queryChooseSize(final String deviceId) {
    // Runs synchronously on the caller's thread. With three items of device d1 at chooseStatus 1
    // and two at 0, it returns 3.
    final String _sql = "SELECT COUNT(*) FROM SelfCloudVideoItem WHERE chooseStatus = 1 AND deviceId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // Checked after binding but before the read, so a misuse from a suspending transaction fails
    // before any cursor is opened.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields exactly one row, so the 0 fallback only covers an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed first, then the query goes back to the pool. The statement must not
      // be touched after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int queryMediaDataSize(final String deviceId) {
    // Counts every item of the device whatever its chooseStatus. In the example above, this
    // returns 5 where queryChooseSize returns 3.
    final String _sql = "SELECT COUNT(*) FROM SelfCloudVideoItem WHERE deviceId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // Same synchronous read pattern as queryChooseSize: assert, query, then close and release in
    // finally.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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
  public List<SelfCloudVideoItem> queryChooseMediaList(final int chooseStatus,
      final String deviceId) {
    // Unlike queryChooseSize, the status is a parameter here. There is no ORDER BY, so the list
    // comes back in whatever order SQLite returns.
    final String _sql = "SELECT * FROM SelfCloudVideoItem WHERE chooseStatus = ? AND deviceId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chooseStatus);
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // Blocking read that materialises every matching row at once, not page by page.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAmId = CursorUtil.getColumnIndexOrThrow(_cursor, "amId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfPic = CursorUtil.getColumnIndexOrThrow(_cursor, "pic");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfAlarmTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmTime");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "typeName");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
      final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
      final int _cursorIndexOfHaveVideotape = CursorUtil.getColumnIndexOrThrow(_cursor, "haveVideotape");
      final int _cursorIndexOfChooseStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "chooseStatus");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      // Sized from the cursor's row count. When nothing matches, the result is an empty list,
      // never null.
      final List<SelfCloudVideoItem> _result = new ArrayList<SelfCloudVideoItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SelfCloudVideoItem _item_1;
        _item_1 = new SelfCloudVideoItem();
        // Field mapping matches the paged convertRows above, so the same column always fills the
        // same field in both paths.
        if (_cursor.isNull(_cursorIndexOfAmId)) {
          _item_1.amId = null;
        } else {
          _item_1.amId = _cursor.getString(_cursorIndexOfAmId);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _item_1.deviceId = null;
        } else {
          _item_1.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _item_1.channel = _cursor.getInt(_cursorIndexOfChannel);
        if (_cursor.isNull(_cursorIndexOfPic)) {
          _item_1.pic = null;
        } else {
          _item_1.pic = _cursor.getString(_cursorIndexOfPic);
        }
        _item_1.type = _cursor.getInt(_cursorIndexOfType);
        _item_1.alarmTime = _cursor.getInt(_cursorIndexOfAlarmTime);
        _item_1.isRead = _cursor.getInt(_cursorIndexOfIsRead);
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _item_1.eventId = null;
        } else {
          _item_1.eventId = _cursor.getString(_cursorIndexOfEventId);
        }
        if (_cursor.isNull(_cursorIndexOfTypeName)) {
          _item_1.typeName = null;
        } else {
          _item_1.typeName = _cursor.getString(_cursorIndexOfTypeName);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _item_1.deviceName = null;
        } else {
          _item_1.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
          _item_1.deviceModel = null;
        } else {
          _item_1.deviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
        }
        _item_1.haveVideotape = _cursor.getInt(_cursorIndexOfHaveVideotape);
        _item_1.chooseStatus = _cursor.getInt(_cursorIndexOfChooseStatus);
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item_1.userId = null;
        } else {
          _item_1.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returning the query to the pool in finally keeps it from leaking when mapping throws part
      // way through.
      _statement.release();
    }
  }

  // Empty because every column here is bound and read as either a string or a number, so no type
  // converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
