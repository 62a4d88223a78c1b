/*
 * Stores and reads ProtocolStatus rows in SQLite through Room, with an `id` and a
 * `privateProtocolStatus` integer per row. insert upserts a row by id and update rewrites the row
 * whose id matches, each inside its own transaction on the shared RoomDatabase. query reads only
 * the fixed row with id 2006 and returns null when that row is absent. Both adapters are built
 * once in the constructor and reused for every call.
 */
package com.taltator.ibpct.model.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.taltator.ibpct.model.room.entity.ProtocolStatus;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProtocolStatusDao_Impl implements ProtocolStatusDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ProtocolStatus> __insertionAdapterOfProtocolStatus;

  private final EntityDeletionOrUpdateAdapter<ProtocolStatus> __updateAdapterOfProtocolStatus;

  public ProtocolStatusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insertion adapter pairs the SQL text with a bind step that fills placeholders 1 and 2 in
    // the order of the column list.
    this.__insertionAdapterOfProtocolStatus = new EntityInsertionAdapter<ProtocolStatus>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means an existing row with the same id is replaced instead of the insert
        // failing on the key, so insert also works as an upsert.
        return "INSERT OR REPLACE INTO `ProtocolStatus` (`id`,`privateProtocolStatus`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProtocolStatus value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.getPrivateProtocolStatus());
      }
    };
    this.__updateAdapterOfProtocolStatus = new EntityDeletionOrUpdateAdapter<ProtocolStatus>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT stops the statement if the new values break a constraint; when no row has the
        // id, nothing changes and no error is raised.
        return "UPDATE OR ABORT `ProtocolStatus` SET `id` = ?,`privateProtocolStatus` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProtocolStatus value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.getPrivateProtocolStatus());
        // The third placeholder is the WHERE id, bound from the same field as the new id, so
        // update can never move a row to a different id.
        stmt.bindLong(3, value.id);
      }
    };
  }

  @Override
  public void insert(final ProtocolStatus protocolStatus) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfProtocolStatus.insert(protocolStatus);
      // The commit happens only when success is marked before endTransaction; if the adapter
      // throws, this is skipped and endTransaction rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ProtocolStatus protocolStatus) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfProtocolStatus.handle(protocolStatus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ProtocolStatus query() {
    // The id is fixed in the SQL, so the statement has no arguments and is acquired with a count
    // of 0.
    final String _sql = "SELECT * FROM ProtocolStatus WHERE id = 2006";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrivateProtocolStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "privateProtocolStatus");
      final ProtocolStatus _result;
      // With no row for id 2006, moveToFirst is false and the method returns null, so callers must
      // handle null.
      if (_cursor.moveToFirst()) {
        _result = new ProtocolStatus();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.id = _tmpId;
        final int _tmpPrivateProtocolStatus;
        _tmpPrivateProtocolStatus = _cursor.getInt(_cursorIndexOfPrivateProtocolStatus);
        _result.setPrivateProtocolStatus(_tmpPrivateProtocolStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool, on both the normal path
      // and the exception path.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
