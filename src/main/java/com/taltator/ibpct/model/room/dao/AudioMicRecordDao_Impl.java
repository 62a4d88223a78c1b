/*
 * Persists AudioMicRecord rows with id, userId, deviceMask, path, name, duration and time. Inserts
 * let SQLite assign the id when the object's id is 0. Updates and object deletes match on the id
 * alone, and delete(long) removes a row by id without needing an object. query pages one user's
 * records through a LimitOffsetPagingSource that rebuilds each page from the cursor. Each write
 * runs in its own transaction after asserting it is not inside a suspending transaction.
 */
package com.taltator.ibpct.model.room.dao;

import android.database.Cursor;

import androidx.paging.PagingSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.taltator.ibpct.model.room.entity.AudioMicRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AudioMicRecordDao_Impl implements AudioMicRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AudioMicRecord> __insertionAdapterOfAudioMicRecord;

  // Deletes match on id only, so an object whose other fields are stale still removes the stored
  // row.
  private final EntityDeletionOrUpdateAdapter<AudioMicRecord> __deletionAdapterOfAudioMicRecord;

  private final EntityDeletionOrUpdateAdapter<AudioMicRecord> __updateAdapterOfAudioMicRecord;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public AudioMicRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAudioMicRecord = new EntityInsertionAdapter<AudioMicRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new row id. For example, an
        // object with id 0 becomes a new row, while an object with id 5 replaces row 5. The insert
        // method returns nothing, so the assigned id is not reported to the caller.
        return "INSERT OR REPLACE INTO `AudioMicRecord` (`id`,`userId`,`deviceMask`,`path`,`name`,`duration`,`time`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioMicRecord value) {
        stmt.bindLong(1, value.getId());
        // Each nullable String field is checked and bound as SQL NULL when it is null. The same
        // pattern repeats for deviceMask, path and name.
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getDeviceMask() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceMask());
        }
        if (value.getPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPath());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        // duration and time are primitive longs, so they are bound directly without a null check.
        stmt.bindLong(6, value.getDuration());
        stmt.bindLong(7, value.getTime());
      }
    };
    this.__deletionAdapterOfAudioMicRecord = new EntityDeletionOrUpdateAdapter<AudioMicRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `AudioMicRecord` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioMicRecord value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfAudioMicRecord = new EntityDeletionOrUpdateAdapter<AudioMicRecord>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT ends the statement if a constraint is violated. The id is set from the
        // object and also used in WHERE, so the row keeps its key.
        return "UPDATE OR ABORT `AudioMicRecord` SET `id` = ?,`userId` = ?,`deviceMask` = ?,`path` = ?,`name` = ?,`duration` = ?,`time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioMicRecord value) {
        stmt.bindLong(1, value.getId());
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getDeviceMask() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceMask());
        }
        if (value.getPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPath());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        stmt.bindLong(6, value.getDuration());
        stmt.bindLong(7, value.getTime());
        // The eighth parameter is the WHERE id, the same value bound at position 1.
        stmt.bindLong(8, value.getId());
      }
    };
    // A shared statement so delete(long) can be called repeatedly without recompiling it; it is
    // acquired and released around each use.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AudioMicRecord WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final AudioMicRecord audioMicRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAudioMicRecord.insert(audioMicRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AudioMicRecord audioMicRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAudioMicRecord.handle(audioMicRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final AudioMicRecord audioMicRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAudioMicRecord.handle(audioMicRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so deleting an id that does not exist passes
      // silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public PagingSource<Integer, AudioMicRecord> query(final String uid) {
    // userId = ? is never true when the bound value is NULL, so a null uid produces an empty
    // result rather than the records with no user.
    final String _sql = "SELECT * FROM AudioMicRecord WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    // LimitOffsetPagingSource runs the query one page at a time with LIMIT and OFFSET, invalidates
    // itself when the AudioMicRecord table changes, and calls convertRows once per page.
    return new LimitOffsetPagingSource<AudioMicRecord>(_statement, __db, "AudioMicRecord") {
      @Override
      protected List<AudioMicRecord> convertRows(Cursor cursor) {
        // Column indexes are looked up by name once per page. A missing column throws instead of
        // reading the wrong field.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
        final int _cursorIndexOfDeviceMask = CursorUtil.getColumnIndexOrThrow(cursor, "deviceMask");
        final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(cursor, "path");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
        final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
        final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
        // The list is sized from the page cursor's row count, so it does not need to grow.
        final List<AudioMicRecord> _result = new ArrayList<AudioMicRecord>(cursor.getCount());
        // The cursor starts before the first row, so moveToNext visits every row in the page,
        // including the first.
        while(cursor.moveToNext()) {
          final AudioMicRecord _item;
          _item = new AudioMicRecord();
          _item.setId(cursor.getLong(_cursorIndexOfId));
          final String _tmpUserId;
          // Text columns may be NULL, and they are copied through as null fields.
          if (cursor.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = cursor.getString(_cursorIndexOfUserId);
          }
          _item.setUserId(_tmpUserId);
          final String _tmpDeviceMask;
          if (cursor.isNull(_cursorIndexOfDeviceMask)) {
            _tmpDeviceMask = null;
          } else {
            _tmpDeviceMask = cursor.getString(_cursorIndexOfDeviceMask);
          }
          _item.setDeviceMask(_tmpDeviceMask);
          final String _tmpPath;
          if (cursor.isNull(_cursorIndexOfPath)) {
            _tmpPath = null;
          } else {
            _tmpPath = cursor.getString(_cursorIndexOfPath);
          }
          _item.setPath(_tmpPath);
          final String _tmpName;
          if (cursor.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = cursor.getString(_cursorIndexOfName);
          }
          _item.setName(_tmpName);
          _item.setDuration(cursor.getLong(_cursorIndexOfDuration));
          _item.setTime(cursor.getLong(_cursorIndexOfTime));
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  // Every column maps to a long or a String, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
