/*
 * Checks the two databases that AppDatabaseIml hands out and the upgrade of each file from an
 * older schema. The first test opens both from scratch and expects the single config and runtime
 * rows to be present already, and then sees writes reach LiveData observers. The migration tests
 * first let Room build and open each file so the current schema exists, then rewind it by hand
 * with SQLiteDatabase to an older table shape and user_version, and reopen it through Room, which
 * must bring it up to date on open.
 */
package com.taltator.ibpct.model.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import com.taltator.ibpct.model.room.entity.AppRuntimeData;
import com.taltator.ibpct.model.room.entity.PageTips;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseImlTest {

    @Test
    public void firstStartOpensBothDatabasesWithTheSingleRows() throws Exception {
        AppDatabaseIml iml = AppDatabaseIml.getInstance();
        AppRuntimeDatabase runtime = iml.getAppRuntimeDatabase();
        AppDatabase app = iml.getAppDatabase();
        // The runtime database opens at schema version 6.
        assertEquals(6, runtime.getOpenHelper().getReadableDatabase().getVersion());
        // queryData returns the row directly; the call on its result would throw if no row had
        // been seeded on creation.
        assertFalse(runtime.appRuntimeDataDao().queryData().isLoginStatus());
        assertNotNull(app.appConfigDao().queryLoginInfo());
        // The config row starts with push messages enabled.
        assertTrue(RoomTestUtil.await(app.appConfigDao().query(), c -> c != null).isPushMsgEnable());

        runtime.appRuntimeDataDao().setLoginStatus(1);
        // setLoginStatus(1) must turn into isLoginStatus() true on the observed row.
        AppRuntimeData data = RoomTestUtil.await(runtime.appRuntimeDataDao().query(), d -> d != null && d.isLoginStatus());
        assertNotNull(data);
        app.pageTipsDao().setMsg();
        // setMsg raises only the msg flag; the live flag on the same row stays 0.
        PageTips tips = RoomTestUtil.await(app.pageTipsDao().liveData(), t -> t != null && t.msg == 1);
        assertEquals(0, tips.live);
        // Both databases are closed here because this class has no @After step.
        app.close();
        runtime.close();
    }

    @Test
    public void version5FileGainsCloudStatus() {
        Context context = RuntimeEnvironment.getApplication();
        // allowMainThreadQueries lets the test query on the thread that runs it, which Room would
        // otherwise refuse.
        AppRuntimeDatabase created = Room.databaseBuilder(context, AppRuntimeDatabase.class, "runtime.db").allowMainThreadQueries().build();
        // Building alone does not open the file; getWritableDatabase creates it with the current
        // schema so it can be rewound below.
        created.getOpenHelper().getWritableDatabase();
        created.close();
        // Back to the version-5 shape: DeviceAll without cloudStatus, one row in it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("runtime.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("ALTER TABLE DeviceAll DROP COLUMN cloudStatus");
        // One row with no cloudStatus value, so the upgrade has to keep existing rows and fill the
        // new column in for them.
        db.execSQL("INSERT INTO DeviceAll (dataTag, groupId, deviceTotal, deviceOnline, deviceImageType, channel, expandStatus, deviceSource, orderId, channelTotalNum, favorite, showStatus, deviceId)"
                + " VALUES (7, 0, 0, 1, 1, -1, 0, 1, 0, 0, 0, 1, ?)", new Object[]{"A1"});
        // The user_version Room reads to decide which upgrade steps to run.
        db.setVersion(5);
        db.close();

        // No migrations are passed to this builder, so the 5 to 6 step has to be declared by
        // AppRuntimeDatabase itself.
        AppRuntimeDatabase migrated = Room.databaseBuilder(context, AppRuntimeDatabase.class, "runtime.db").allowMainThreadQueries().build();
        Cursor cursor = migrated.query("SELECT deviceId, cloudStatus FROM DeviceAll", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("A1", cursor.getString(0));
        // The kept row gets cloudStatus 0.
        assertEquals(0, cursor.getInt(1));
        cursor.close();
        assertEquals(6, migrated.getOpenHelper().getReadableDatabase().getVersion());
        migrated.close();
    }

    @Test
    public void version1FileKeysCloudOrdersByTheirNumber() {
        Context context = RuntimeEnvironment.getApplication();
        AppDatabase created = Room.databaseBuilder(context, AppDatabase.class, "app.db").allowMainThreadQueries().build();
        created.getOpenHelper().getWritableDatabase();
        created.close();
        // Back to the version-1 shape: CloudOrderItem keyed by the start time.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("app.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The table is rebuilt with startTime as the last key column, as the version-1 schema had
        // it.
        db.execSQL("DROP TABLE CloudOrderItem");
        db.execSQL("CREATE TABLE CloudOrderItem (userId TEXT NOT NULL, deviceId TEXT NOT NULL, channel INTEGER NOT NULL, packageName TEXT, startTime INTEGER NOT NULL,"
                + " endTime INTEGER NOT NULL, serviceCycle INTEGER NOT NULL, status INTEGER NOT NULL, PRIMARY KEY(userId, deviceId, channel, startTime))");
        db.setVersion(1);
        db.close();

        // MIGRATION_1_2 has to be supplied explicitly here. Room checks the tables against the
        // expected schema after migrating, so reaching version 2 without an exception means
        // CloudOrderItem was rebuilt to the current shape.
        AppDatabase migrated = Room.databaseBuilder(context, AppDatabase.class, "app.db").allowMainThreadQueries().addMigrations(AppDatabase.MIGRATION_1_2).build();
        assertEquals(2, migrated.getOpenHelper().getReadableDatabase().getVersion());
        migrated.close();
    }
}
