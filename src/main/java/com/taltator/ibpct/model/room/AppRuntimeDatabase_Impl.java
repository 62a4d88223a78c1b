/*
 * Defines the SQLite schema of eleven tables and connects it to Room's open, migrate and observe
 * machinery. The tables hold login status, group and device rows, local device entries, preset
 * entries and per-position playback state. createOpenHelper gives Room a delegate that creates,
 * drops and checks these tables at schema version 6 and stores an identity hash in
 * room_master_table. When the database opens, onOpen records the connection and starts the
 * invalidation tracker, which watches the same eleven table names. The seven DAO getters each
 * build their implementation once, bound to this database, and clearAllTables empties every table
 * in one transaction. A change to any table must be made the same way in createAllTables,
 * dropAllTables, onValidateSchema, the tracker list, clearAllTables and the identity hash.
 */
package com.taltator.ibpct.model.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.taltator.ibpct.model.room.dao.AppRuntimeDataDao;
import com.taltator.ibpct.model.room.dao.AppRuntimeDataDao_Impl;
import com.taltator.ibpct.model.room.dao.AppRuntimeDeviceListDao;
import com.taltator.ibpct.model.room.dao.AppRuntimeDeviceListDao_Impl;
import com.taltator.ibpct.model.room.dao.DeviceAllDao;
import com.taltator.ibpct.model.room.dao.DeviceAllDao_Impl;
import com.taltator.ibpct.model.room.dao.PlayRuntimeDao;
import com.taltator.ibpct.model.room.dao.PlayRuntimeDao_Impl;
import com.taltator.ibpct.model.room.dao.PresetItemAddValueDao;
import com.taltator.ibpct.model.room.dao.PresetItemAddValueDao_Impl;
import com.taltator.ibpct.model.room.dao.SearchLocalDeviceDao;
import com.taltator.ibpct.model.room.dao.SearchLocalDeviceDao_Impl;
import com.taltator.ibpct.model.room.dao.SingleChooseDao;
import com.taltator.ibpct.model.room.dao.SingleChooseDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The suppression covers the whole class, so code added anywhere below will also hide unchecked
 * and deprecation warnings.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppRuntimeDatabase_Impl extends AppRuntimeDatabase {
  // Null until appRuntimeDataDao first runs. It is volatile so that a thread reading it outside
  // the lock sees the fully built object that another thread assigned under the lock.
  private volatile AppRuntimeDataDao _appRuntimeDataDao;

  // Filled lazily by playRuntimeDao, and volatile for the same unlocked first read.
  private volatile PlayRuntimeDao _playRuntimeDao;

  // Filled lazily by appRuntimeDeviceListDao, and volatile for the unlocked fast path.
  private volatile AppRuntimeDeviceListDao _appRuntimeDeviceListDao;

  // Filled lazily by singleChooseDao, and volatile for the unlocked fast path.
  private volatile SingleChooseDao _singleChooseDao;

  // Filled lazily by searchLocalDeviceDao, and volatile for the unlocked fast path.
  private volatile SearchLocalDeviceDao _searchLocalDeviceDao;

  // Filled lazily by deviceAllDao, and volatile for the unlocked fast path.
  private volatile DeviceAllDao _deviceAllDao;

  // Filled lazily by presetItemAddValueDao, and volatile for the unlocked fast path.
  private volatile PresetItemAddValueDao _presetItemAddValueDao;

  // Room calls this once during initialization to get the helper behind all database access. The
  // callback built here decides what happens when the database file is created, upgraded or
  // opened.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 6 is the schema version. RoomOpenHelper compares it with the version stored in the file
    // to choose between the create path and the migration path. The first hash passed at the end
    // of this constructor is checked against the row in room_master_table on every open, and a
    // mismatch stops the open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      // Runs on a brand-new file and again after a destructive reset. Every statement uses IF NOT
      // EXISTS, so running it against a partly built schema does not fail on tables that already
      // exist.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each column here must agree with the map in onValidateSchema on type, NOT NULL,
        // primary-key position and default, or validation of this table fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppRuntimeData` (`id` INTEGER NOT NULL, `loginStatus` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Nineteen columns keyed by dataTag. The table is close to DeviceAll but not the same: it
        // has chooseStatus, playing and a TEXT serviceStatus, and it lacks channelTotalNum and
        // cloudStatus.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GroupAndDeviceItem` (`dataTag` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `groupName` TEXT, `deviceTotal` INTEGER NOT NULL, `deviceOnline` INTEGER NOT NULL, `deviceImageType` INTEGER NOT NULL, `deviceId` TEXT, `channel` INTEGER NOT NULL, `deviceName` TEXT, `deviceType` TEXT, `expandStatus` INTEGER NOT NULL, `chooseStatus` INTEGER NOT NULL, `playing` INTEGER NOT NULL, `deviceSource` INTEGER NOT NULL, `orderId` INTEGER NOT NULL, `favorite` INTEGER NOT NULL, `showStatus` INTEGER NOT NULL, `deviceModel` TEXT, `serviceStatus` TEXT, PRIMARY KEY(`dataTag`))");
        // The key is a TEXT column, and NOT NULL matters here because SQLite otherwise accepts
        // NULL in a primary key that is not an INTEGER PRIMARY KEY. screenAspectRatio is the only
        // REAL column in the whole schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlayRuntimeConfig` (`playType` TEXT NOT NULL, `pageSize` INTEGER NOT NULL, `lastPageSize` INTEGER NOT NULL, `currentScreenPosition` INTEGER NOT NULL, `screenAspectRatio` REAL NOT NULL, `playListSize` INTEGER NOT NULL, PRIMARY KEY(`playType`))");
        // One row per integer id, each holding a single chooseDataId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SingleChoiceStatus` (`id` INTEGER NOT NULL, `chooseDataId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // cloudStatus is the only column in the schema with a DEFAULT. An INSERT that names every
        // other column but leaves out cloudStatus stores 0 there instead of breaking the NOT NULL
        // rule. The validation entry for this column expects the default text "0", so the two must
        // change together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceAll` (`dataTag` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `groupName` TEXT, `deviceTotal` INTEGER NOT NULL, `deviceOnline` INTEGER NOT NULL, `deviceImageType` INTEGER NOT NULL, `deviceId` TEXT, `channel` INTEGER NOT NULL, `deviceName` TEXT, `deviceType` TEXT, `expandStatus` INTEGER NOT NULL, `deviceSource` INTEGER NOT NULL, `orderId` INTEGER NOT NULL, `channelTotalNum` INTEGER NOT NULL, `favorite` INTEGER NOT NULL, `showStatus` INTEGER NOT NULL, `deviceModel` TEXT, `cloudStatus` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`dataTag`))");
        // The key is declared inline as INTEGER PRIMARY KEY AUTOINCREMENT rather than in a
        // trailing PRIMARY KEY clause. SQLite therefore hands out ids that never reuse an earlier
        // value and tracks them in sqlite_sequence. deviceId is NOT NULL here, unlike the deviceId
        // columns of the other tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PresetItemAddValue` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ptzCruiseChildId` INTEGER NOT NULL, `presetItemHashId` INTEGER NOT NULL, `deviceId` TEXT NOT NULL, `channel` INTEGER NOT NULL, `presetIdx` INTEGER NOT NULL, `position` INTEGER NOT NULL, `cruiseIdx` INTEGER NOT NULL, `presetNameValue` TEXT, `enablePreset` INTEGER NOT NULL, `readOnly` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `speed` INTEGER NOT NULL, `name` TEXT)");
        // The composite key is deviceId first, then DevChannelNum. One device id can hold one row
        // per channel number: ids 1 and 2 can both exist for the same device, but a second row
        // with the same pair breaks the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocalDevice` (`DEVICE_TYPE` TEXT, `DevChannelNum` INTEGER NOT NULL, `deviceId` TEXT NOT NULL, `deviceIp` TEXT, `devicePort` INTEGER NOT NULL, `deviceAccount` TEXT, `devicePwd` TEXT, PRIMARY KEY(`deviceId`, `DevChannelNum`))");
        // One status value per integer position.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlayViewStatus` (`position` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`position`))");
        // One playbackProcessTime per position. PlayData also has a column with that name, keyed
        // by position too, and nothing in this class links the two.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlaybackProcess` (`position` INTEGER NOT NULL, `playbackProcessTime` INTEGER NOT NULL, PRIMARY KEY(`position`))");
        // One playError per position. PlayData also has a playError column under the same key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlayPasswordError` (`position` INTEGER NOT NULL, `playError` INTEGER NOT NULL, PRIMARY KEY(`position`))");
        // Twenty-three columns keyed by position. Only title, recordFile and deviceId may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlayData` (`position` INTEGER NOT NULL, `playStatus` INTEGER NOT NULL, `playType` INTEGER NOT NULL, `title` TEXT, `firstFrameEnable` INTEGER NOT NULL, `currentStream` INTEGER NOT NULL, `fluencySupport` INTEGER NOT NULL, `bdSupport` INTEGER NOT NULL, `hdSupport` INTEGER NOT NULL, `highPpdChSupport` INTEGER NOT NULL, `playbackProcessTime` INTEGER NOT NULL, `playError` INTEGER NOT NULL, `ctrlError` INTEGER NOT NULL, `startRecordTime` INTEGER NOT NULL, `startTalkTime` INTEGER NOT NULL, `currentRate` INTEGER NOT NULL, `currentPlaybackType` INTEGER NOT NULL, `isChoose` INTEGER NOT NULL, `recordFile` TEXT, `isVrMode` INTEGER NOT NULL, `deviceId` TEXT, `channel` INTEGER NOT NULL, `source` INTEGER NOT NULL, PRIMARY KEY(`position`))");
        // Room's bookkeeping table. Its single row holds the identity hash that RoomOpenHelper
        // reads on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps one row with id 42 even when this runs again after
        // dropAllTables. The hash written here must equal the first hash given to RoomOpenHelper,
        // or the next open is refused.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd1bbe3213ff4b9a2b15682486f941719')");
      }

      // Used when a version change has no migration path and destructive fallback applies. It
      // drops the eleven data tables but leaves room_master_table, whose row createAllTables later
      // overwrites.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drop order has no effect here, because every foreign-key set in onValidateSchema is
        // empty.
        _db.execSQL("DROP TABLE IF EXISTS `AppRuntimeData`");
        _db.execSQL("DROP TABLE IF EXISTS `GroupAndDeviceItem`");
        _db.execSQL("DROP TABLE IF EXISTS `PlayRuntimeConfig`");
        _db.execSQL("DROP TABLE IF EXISTS `SingleChoiceStatus`");
        _db.execSQL("DROP TABLE IF EXISTS `DeviceAll`");
        _db.execSQL("DROP TABLE IF EXISTS `PresetItemAddValue`");
        _db.execSQL("DROP TABLE IF EXISTS `LocalDevice`");
        _db.execSQL("DROP TABLE IF EXISTS `PlayViewStatus`");
        _db.execSQL("DROP TABLE IF EXISTS `PlaybackProcess`");
        _db.execSQL("DROP TABLE IF EXISTS `PlayPasswordError`");
        _db.execSQL("DROP TABLE IF EXISTS `PlayData`");
        // The callback list is read into a local once, so the null check and the loop see the same
        // list.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            // Callbacks hear about the reset only after all eleven drops have run.
            _callback.onDestructiveMigration(_db);
          }
        }
      }

      // The tables already exist by this point, because RoomOpenHelper runs createAllTables before
      // this hook, so only user callbacks remain to be notified.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration work.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored before the tracker starts and before callbacks run, because
        // both use this database through the RoomDatabase fields.
        mDatabase = _db;
        // Sets up change tracking on this connection so that observers of the tables listed in
        // createInvalidationTracker are told about writes.
        internalInitInvalidationTracker(_db);
        // User onOpen callbacks run last, so they can already query through the DAOs.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(_db);
          }
        }
      }

      // Runs before any migration step.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears full-text-search sync triggers so migrations can change tables without stale
        // triggers firing. No table here is registered as a full-text-search table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Checks the eleven tables one by one, each time building the expected TableInfo and
      // comparing it with the one read from the live file. It returns on the first mismatch, so
      // the message names only that table and later tables are not checked. Room throws with the
      // returned message when the result is invalid.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // The Column arguments are the name, the declared type, NOT NULL, the primary-key position
        // (0 means not part of the key, 1 the first key column), the default as SQL text, and the
        // source marker. The capacity 2 equals the column count.
        final HashMap<String, TableInfo.Column> _columnsAppRuntimeData = new HashMap<String, TableInfo.Column>(2);
        _columnsAppRuntimeData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppRuntimeData.put("loginStatus", new TableInfo.Column("loginStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An empty set means no foreign keys are expected. If the live table had any, the
        // comparison would fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppRuntimeData = new HashSet<TableInfo.ForeignKey>(0);
        // No indices are expected. An index added to the table needs a matching entry here as well
        // as in createAllTables.
        final HashSet<TableInfo.Index> _indicesAppRuntimeData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppRuntimeData = new TableInfo("AppRuntimeData", _columnsAppRuntimeData, _foreignKeysAppRuntimeData, _indicesAppRuntimeData);
        // Reads the live table's columns, foreign keys and indices from the open database.
        final TableInfo _existingAppRuntimeData = TableInfo.read(_db, "AppRuntimeData");
        // A table missing from the file is read back with no columns, so it fails this comparison.
        if (!_infoAppRuntimeData.equals(_existingAppRuntimeData)) {
          // Expected and found are both printed so the differing column can be spotted. The class
          // name in the text only labels the message.
          return new RoomOpenHelper.ValidationResult(false, "AppRuntimeData(com.taltator.ibpct.model.room.entity.AppRuntimeData).\n"
                  + " Expected:\n" + _infoAppRuntimeData + "\n"
                  + " Found:\n" + _existingAppRuntimeData);
        }
        // Capacity 19 matches the nineteen columns in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsGroupAndDeviceItem = new HashMap<String, TableInfo.Column>(19);
        // dataTag is the only key column, at position 1.
        _columnsGroupAndDeviceItem.put("dataTag", new TableInfo.Column("dataTag", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupAndDeviceItem.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull is false because the column was created as TEXT without NOT NULL. Every nullable
        // column in this map is TEXT.
        _columnsGroupAndDeviceItem.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupAndDeviceItem.put("deviceTotal", new TableInfo.Column("deviceTotal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupAndDeviceItem.put("deviceOnline", new TableInfo.Column("deviceOnline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupAndDeviceItem.put("deviceImageType", new TableInfo.Column("deviceImageType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupAndDeviceItem.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupAndDeviceItem.put("channel", new TableInfo.Column("channel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupAndDeviceItem.put("deviceName", new TableInfo.Column("deviceName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupAndDeviceItem.put("deviceType", new TableInfo.Column("deviceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupAndDeviceItem.put("expandStatus", new TableInfo.Column("expandStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // chooseStatus and playing exist only in this table and not in DeviceAll.
        _columnsGroupAndDeviceItem.put("chooseStatus", new TableInfo.Column("chooseStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupAndDeviceItem.put("playing", new TableInfo.Column("playing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupAndDeviceItem.put("deviceSource", new TableInfo.Column("deviceSource", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupAndDeviceItem.put("orderId", new TableInfo.Column("orderId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupAndDeviceItem.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupAndDeviceItem.put("showStatus", new TableInfo.Column("showStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupAndDeviceItem.put("deviceModel", new TableInfo.Column("deviceModel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // serviceStatus is stored as nullable TEXT, so validation expects TEXT here.
        _columnsGroupAndDeviceItem.put("serviceStatus", new TableInfo.Column("serviceStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupAndDeviceItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroupAndDeviceItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroupAndDeviceItem = new TableInfo("GroupAndDeviceItem", _columnsGroupAndDeviceItem, _foreignKeysGroupAndDeviceItem, _indicesGroupAndDeviceItem);
        final TableInfo _existingGroupAndDeviceItem = TableInfo.read(_db, "GroupAndDeviceItem");
        if (!_infoGroupAndDeviceItem.equals(_existingGroupAndDeviceItem)) {
          return new RoomOpenHelper.ValidationResult(false, "GroupAndDeviceItem(com.taltator.ibpct.model.room.entity.GroupAndDeviceItem).\n"
                  + " Expected:\n" + _infoGroupAndDeviceItem + "\n"
                  + " Found:\n" + _existingGroupAndDeviceItem);
        }
        // Six columns, matching the PlayRuntimeConfig CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsPlayRuntimeConfig = new HashMap<String, TableInfo.Column>(6);
        // A TEXT column at key position 1, with notNull true to match NOT NULL in the CREATE
        // statement.
        _columnsPlayRuntimeConfig.put("playType", new TableInfo.Column("playType", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayRuntimeConfig.put("pageSize", new TableInfo.Column("pageSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayRuntimeConfig.put("lastPageSize", new TableInfo.Column("lastPageSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayRuntimeConfig.put("currentScreenPosition", new TableInfo.Column("currentScreenPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The declared REAL type must match, or this table fails validation.
        _columnsPlayRuntimeConfig.put("screenAspectRatio", new TableInfo.Column("screenAspectRatio", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayRuntimeConfig.put("playListSize", new TableInfo.Column("playListSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayRuntimeConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlayRuntimeConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlayRuntimeConfig = new TableInfo("PlayRuntimeConfig", _columnsPlayRuntimeConfig, _foreignKeysPlayRuntimeConfig, _indicesPlayRuntimeConfig);
        final TableInfo _existingPlayRuntimeConfig = TableInfo.read(_db, "PlayRuntimeConfig");
        if (!_infoPlayRuntimeConfig.equals(_existingPlayRuntimeConfig)) {
          // The class name in this message points to a different package from most other tables,
          // but it is only text in the message.
          return new RoomOpenHelper.ValidationResult(false, "PlayRuntimeConfig(com.taltator.ibpct.player.PlayRuntimeConfig).\n"
                  + " Expected:\n" + _infoPlayRuntimeConfig + "\n"
                  + " Found:\n" + _existingPlayRuntimeConfig);
        }
        // Two columns, both NOT NULL integers, with id as the key.
        final HashMap<String, TableInfo.Column> _columnsSingleChoiceStatus = new HashMap<String, TableInfo.Column>(2);
        _columnsSingleChoiceStatus.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSingleChoiceStatus.put("chooseDataId", new TableInfo.Column("chooseDataId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSingleChoiceStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSingleChoiceStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSingleChoiceStatus = new TableInfo("SingleChoiceStatus", _columnsSingleChoiceStatus, _foreignKeysSingleChoiceStatus, _indicesSingleChoiceStatus);
        final TableInfo _existingSingleChoiceStatus = TableInfo.read(_db, "SingleChoiceStatus");
        if (!_infoSingleChoiceStatus.equals(_existingSingleChoiceStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "SingleChoiceStatus(com.taltator.ibpct.model.room.entity.SingleChoiceStatus).\n"
                  + " Expected:\n" + _infoSingleChoiceStatus + "\n"
                  + " Found:\n" + _existingSingleChoiceStatus);
        }
        // Capacity 18 matches the eighteen DeviceAll columns.
        final HashMap<String, TableInfo.Column> _columnsDeviceAll = new HashMap<String, TableInfo.Column>(18);
        _columnsDeviceAll.put("dataTag", new TableInfo.Column("dataTag", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceAll.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceAll.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceAll.put("deviceTotal", new TableInfo.Column("deviceTotal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceAll.put("deviceOnline", new TableInfo.Column("deviceOnline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceAll.put("deviceImageType", new TableInfo.Column("deviceImageType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceAll.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceAll.put("channel", new TableInfo.Column("channel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceAll.put("deviceName", new TableInfo.Column("deviceName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceAll.put("deviceType", new TableInfo.Column("deviceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceAll.put("expandStatus", new TableInfo.Column("expandStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceAll.put("deviceSource", new TableInfo.Column("deviceSource", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceAll.put("orderId", new TableInfo.Column("orderId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // channelTotalNum exists here and not in GroupAndDeviceItem.
        _columnsDeviceAll.put("channelTotalNum", new TableInfo.Column("channelTotalNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceAll.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceAll.put("showStatus", new TableInfo.Column("showStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceAll.put("deviceModel", new TableInfo.Column("deviceModel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The only column with a default: "0" must match DEFAULT 0 in createAllTables, and a
        // column with no default passes null instead.
        _columnsDeviceAll.put("cloudStatus", new TableInfo.Column("cloudStatus", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceAll = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceAll = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceAll = new TableInfo("DeviceAll", _columnsDeviceAll, _foreignKeysDeviceAll, _indicesDeviceAll);
        final TableInfo _existingDeviceAll = TableInfo.read(_db, "DeviceAll");
        if (!_infoDeviceAll.equals(_existingDeviceAll)) {
          return new RoomOpenHelper.ValidationResult(false, "DeviceAll(com.taltator.ibpct.model.room.entity.DeviceAll).\n"
                  + " Expected:\n" + _infoDeviceAll + "\n"
                  + " Found:\n" + _existingDeviceAll);
        }
        // Fourteen columns. Only presetNameValue and name may be NULL.
        final HashMap<String, TableInfo.Column> _columnsPresetItemAddValue = new HashMap<String, TableInfo.Column>(14);
        // TableInfo.Column holds no AUTOINCREMENT flag, so only the CREATE statement records it
        // and this check cannot detect its loss.
        _columnsPresetItemAddValue.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPresetItemAddValue.put("ptzCruiseChildId", new TableInfo.Column("ptzCruiseChildId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPresetItemAddValue.put("presetItemHashId", new TableInfo.Column("presetItemHashId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull is true here, unlike deviceId in the other tables, to match TEXT NOT NULL.
        _columnsPresetItemAddValue.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPresetItemAddValue.put("channel", new TableInfo.Column("channel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPresetItemAddValue.put("presetIdx", new TableInfo.Column("presetIdx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPresetItemAddValue.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPresetItemAddValue.put("cruiseIdx", new TableInfo.Column("cruiseIdx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPresetItemAddValue.put("presetNameValue", new TableInfo.Column("presetNameValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPresetItemAddValue.put("enablePreset", new TableInfo.Column("enablePreset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPresetItemAddValue.put("readOnly", new TableInfo.Column("readOnly", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPresetItemAddValue.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPresetItemAddValue.put("speed", new TableInfo.Column("speed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPresetItemAddValue.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPresetItemAddValue = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPresetItemAddValue = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPresetItemAddValue = new TableInfo("PresetItemAddValue", _columnsPresetItemAddValue, _foreignKeysPresetItemAddValue, _indicesPresetItemAddValue);
        final TableInfo _existingPresetItemAddValue = TableInfo.read(_db, "PresetItemAddValue");
        if (!_infoPresetItemAddValue.equals(_existingPresetItemAddValue)) {
          return new RoomOpenHelper.ValidationResult(false, "PresetItemAddValue(com.taltator.ibpct.model.room.entity.PresetItemAddValue).\n"
                  + " Expected:\n" + _infoPresetItemAddValue + "\n"
                  + " Found:\n" + _existingPresetItemAddValue);
        }
        // Seven columns. This is the only table here with a key of two columns.
        final HashMap<String, TableInfo.Column> _columnsLocalDevice = new HashMap<String, TableInfo.Column>(7);
        // Names are matched exactly as map keys, so the upper-case DEVICE_TYPE must keep this
        // spelling in the CREATE statement.
        _columnsLocalDevice.put("DEVICE_TYPE", new TableInfo.Column("DEVICE_TYPE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 2 places DevChannelNum second in the key, after deviceId at position 1.
        // Swapping the positions fails validation even though the columns are unchanged.
        _columnsLocalDevice.put("DevChannelNum", new TableInfo.Column("DevChannelNum", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // deviceId is the first key column. Its notNull true matches TEXT NOT NULL.
        _columnsLocalDevice.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalDevice.put("deviceIp", new TableInfo.Column("deviceIp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // devicePort is a NOT NULL integer, unlike the nullable text fields around it.
        _columnsLocalDevice.put("devicePort", new TableInfo.Column("devicePort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalDevice.put("deviceAccount", new TableInfo.Column("deviceAccount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalDevice.put("devicePwd", new TableInfo.Column("devicePwd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalDevice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalDevice = new TableInfo("LocalDevice", _columnsLocalDevice, _foreignKeysLocalDevice, _indicesLocalDevice);
        final TableInfo _existingLocalDevice = TableInfo.read(_db, "LocalDevice");
        if (!_infoLocalDevice.equals(_existingLocalDevice)) {
          return new RoomOpenHelper.ValidationResult(false, "LocalDevice(com.taltator.ibpct.model.room.entity.LocalDevice).\n"
                  + " Expected:\n" + _infoLocalDevice + "\n"
                  + " Found:\n" + _existingLocalDevice);
        }
        // Two integer columns keyed by position.
        final HashMap<String, TableInfo.Column> _columnsPlayViewStatus = new HashMap<String, TableInfo.Column>(2);
        _columnsPlayViewStatus.put("position", new TableInfo.Column("position", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayViewStatus.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayViewStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlayViewStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlayViewStatus = new TableInfo("PlayViewStatus", _columnsPlayViewStatus, _foreignKeysPlayViewStatus, _indicesPlayViewStatus);
        final TableInfo _existingPlayViewStatus = TableInfo.read(_db, "PlayViewStatus");
        if (!_infoPlayViewStatus.equals(_existingPlayViewStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "PlayViewStatus(com.taltator.ibpct.player.PlayViewStatus).\n"
                  + " Expected:\n" + _infoPlayViewStatus + "\n"
                  + " Found:\n" + _existingPlayViewStatus);
        }
        // Same shape as PlayViewStatus, with playbackProcessTime as the value.
        final HashMap<String, TableInfo.Column> _columnsPlaybackProcess = new HashMap<String, TableInfo.Column>(2);
        _columnsPlaybackProcess.put("position", new TableInfo.Column("position", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaybackProcess.put("playbackProcessTime", new TableInfo.Column("playbackProcessTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaybackProcess = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlaybackProcess = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlaybackProcess = new TableInfo("PlaybackProcess", _columnsPlaybackProcess, _foreignKeysPlaybackProcess, _indicesPlaybackProcess);
        final TableInfo _existingPlaybackProcess = TableInfo.read(_db, "PlaybackProcess");
        if (!_infoPlaybackProcess.equals(_existingPlaybackProcess)) {
          return new RoomOpenHelper.ValidationResult(false, "PlaybackProcess(com.taltator.ibpct.player.PlaybackProcess).\n"
                  + " Expected:\n" + _infoPlaybackProcess + "\n"
                  + " Found:\n" + _existingPlaybackProcess);
        }
        // Same shape again, with playError as the value.
        final HashMap<String, TableInfo.Column> _columnsPlayPasswordError = new HashMap<String, TableInfo.Column>(2);
        _columnsPlayPasswordError.put("position", new TableInfo.Column("position", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayPasswordError.put("playError", new TableInfo.Column("playError", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayPasswordError = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlayPasswordError = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlayPasswordError = new TableInfo("PlayPasswordError", _columnsPlayPasswordError, _foreignKeysPlayPasswordError, _indicesPlayPasswordError);
        final TableInfo _existingPlayPasswordError = TableInfo.read(_db, "PlayPasswordError");
        if (!_infoPlayPasswordError.equals(_existingPlayPasswordError)) {
          return new RoomOpenHelper.ValidationResult(false, "PlayPasswordError(com.taltator.ibpct.player.PlayPasswordError).\n"
                  + " Expected:\n" + _infoPlayPasswordError + "\n"
                  + " Found:\n" + _existingPlayPasswordError);
        }
        // Capacity 23 matches the twenty-three PlayData columns.
        final HashMap<String, TableInfo.Column> _columnsPlayData = new HashMap<String, TableInfo.Column>(23);
        // position is the only key column, so each position holds one PlayData row.
        _columnsPlayData.put("position", new TableInfo.Column("position", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayData.put("playStatus", new TableInfo.Column("playStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayData.put("playType", new TableInfo.Column("playType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayData.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayData.put("firstFrameEnable", new TableInfo.Column("firstFrameEnable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayData.put("currentStream", new TableInfo.Column("currentStream", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayData.put("fluencySupport", new TableInfo.Column("fluencySupport", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayData.put("bdSupport", new TableInfo.Column("bdSupport", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayData.put("hdSupport", new TableInfo.Column("hdSupport", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayData.put("highPpdChSupport", new TableInfo.Column("highPpdChSupport", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayData.put("playbackProcessTime", new TableInfo.Column("playbackProcessTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayData.put("playError", new TableInfo.Column("playError", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayData.put("ctrlError", new TableInfo.Column("ctrlError", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayData.put("startRecordTime", new TableInfo.Column("startRecordTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayData.put("startTalkTime", new TableInfo.Column("startTalkTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayData.put("currentRate", new TableInfo.Column("currentRate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayData.put("currentPlaybackType", new TableInfo.Column("currentPlaybackType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayData.put("isChoose", new TableInfo.Column("isChoose", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayData.put("recordFile", new TableInfo.Column("recordFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayData.put("isVrMode", new TableInfo.Column("isVrMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // deviceId may be NULL here, unlike in PresetItemAddValue.
        _columnsPlayData.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayData.put("channel", new TableInfo.Column("channel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayData.put("source", new TableInfo.Column("source", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlayData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlayData = new TableInfo("PlayData", _columnsPlayData, _foreignKeysPlayData, _indicesPlayData);
        final TableInfo _existingPlayData = TableInfo.read(_db, "PlayData");
        if (!_infoPlayData.equals(_existingPlayData)) {
          return new RoomOpenHelper.ValidationResult(false, "PlayData(com.taltator.ibpct.player.PlayData).\n"
                  + " Expected:\n" + _infoPlayData + "\n"
                  + " Found:\n" + _existingPlayData);
        }
        // Reached only when all eleven tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Empty, because no full-text-search table needs its triggers rebuilt after a migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "d1bbe3213ff4b9a2b15682486f941719", "30aac54097bfc82acec7297fcf1e6290");
    // The database name comes from Room's configuration. Under the SupportSQLite contract, a null
    // name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory chosen in the configuration builds the helper. It receives the RoomOpenHelper
    // callback above, which runs when a connection is first requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The tracker keeps observable queries current: writes to a listed table notify observers of
  // that table. A table left out of this list would never trigger a refresh.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because no full-text-search content tables need mapping to their shadow tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty because the schema defines no views whose base tables need tracking.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The names must match the CREATE statements exactly, and all eleven data tables are listed.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AppRuntimeData","GroupAndDeviceItem","PlayRuntimeConfig","SingleChoiceStatus","DeviceAll","PresetItemAddValue","LocalDevice","PlayViewStatus","PlaybackProcess","PlayPasswordError","PlayData");
  }

  // Deletes every row in every data table but keeps the schema and the identity hash row.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the database was built to allow main-thread
    // queries.
    super.assertNotMainThread();
    // Opening the writable database may trigger the create or migration callbacks if no connection
    // exists yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction is started through RoomDatabase rather than on _db directly, so the
      // invalidation tracker syncs and observers are told about the deletes.
      super.beginTransaction();
      // No table has foreign keys, so the order of the deletes does not matter. Deleting rows does
      // not reset sqlite_sequence, so new PresetItemAddValue ids carry on from the old highest
      // value.
      _db.execSQL("DELETE FROM `AppRuntimeData`");
      _db.execSQL("DELETE FROM `GroupAndDeviceItem`");
      _db.execSQL("DELETE FROM `PlayRuntimeConfig`");
      _db.execSQL("DELETE FROM `SingleChoiceStatus`");
      _db.execSQL("DELETE FROM `DeviceAll`");
      _db.execSQL("DELETE FROM `PresetItemAddValue`");
      _db.execSQL("DELETE FROM `LocalDevice`");
      _db.execSQL("DELETE FROM `PlayViewStatus`");
      _db.execSQL("DELETE FROM `PlaybackProcess`");
      _db.execSQL("DELETE FROM `PlayPasswordError`");
      _db.execSQL("DELETE FROM `PlayData`");
      // If any DELETE throws before this line, endTransaction rolls back and every table keeps its
      // rows.
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not the deletes succeeded.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log into the main file. The cursor is closed at
      // once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. When the caller holds an outer transaction,
      // this step is skipped.
      if (!_db.inTransaction()) {
        // Rebuilds the file so the pages freed by the deletes are returned.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation declares. Room uses this
  // to check that the converters it was given cover every DAO.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // One entry is added per DAO, seven in all.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AppRuntimeDataDao.class, AppRuntimeDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PlayRuntimeDao.class, PlayRuntimeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AppRuntimeDeviceListDao.class, AppRuntimeDeviceListDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SingleChooseDao.class, SingleChooseDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SearchLocalDeviceDao.class, SearchLocalDeviceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DeviceAllDao.class, DeviceAllDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PresetItemAddValueDao.class, PresetItemAddValueDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // The empty set means no AutoMigrationSpec has to be supplied when building this database.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Room adds the returned migrations to those it can run when the stored version is older than
  // the current one.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Returns a fixed-size list holding one new migration object on each call.
    return Arrays.asList(new AppRuntimeDatabase_AutoMigration_5_6_Impl());
  }

  // Uses double-checked locking. The unlocked read serves every call after the first, and the
  // second check under the lock ensures that two racing threads still create only one
  // implementation. Every DAO getter below locks on this same object.
  @Override
  public AppRuntimeDataDao appRuntimeDataDao() {
    // Fast path with no lock, which the volatile field makes correct.
    if (_appRuntimeDataDao != null) {
      return _appRuntimeDataDao;
    } else {
      synchronized(this) {
        // Checked again because another thread may have assigned the field while this one waited
        // for the lock.
        if(_appRuntimeDataDao == null) {
          // The implementation receives this database, so all its queries run through this
          // object's open helper and invalidation tracker.
          _appRuntimeDataDao = new AppRuntimeDataDao_Impl(this);
        }
        return _appRuntimeDataDao;
      }
    }
  }

  // Same lazy, locked single creation as appRuntimeDataDao.
  @Override
  public PlayRuntimeDao playRuntimeDao() {
    if (_playRuntimeDao != null) {
      return _playRuntimeDao;
    } else {
      synchronized(this) {
        if(_playRuntimeDao == null) {
          // Built once and bound to this database.
          _playRuntimeDao = new PlayRuntimeDao_Impl(this);
        }
        return _playRuntimeDao;
      }
    }
  }

  // Same lazy, locked single creation as appRuntimeDataDao.
  @Override
  public AppRuntimeDeviceListDao appRuntimeDeviceListDao() {
    if (_appRuntimeDeviceListDao != null) {
      return _appRuntimeDeviceListDao;
    } else {
      synchronized(this) {
        if(_appRuntimeDeviceListDao == null) {
          // Built once and bound to this database.
          _appRuntimeDeviceListDao = new AppRuntimeDeviceListDao_Impl(this);
        }
        return _appRuntimeDeviceListDao;
      }
    }
  }

  // Same lazy, locked single creation as appRuntimeDataDao.
  @Override
  public SingleChooseDao singleChooseDao() {
    if (_singleChooseDao != null) {
      return _singleChooseDao;
    } else {
      synchronized(this) {
        if(_singleChooseDao == null) {
          // Built once and bound to this database.
          _singleChooseDao = new SingleChooseDao_Impl(this);
        }
        return _singleChooseDao;
      }
    }
  }

  // Same lazy, locked single creation as appRuntimeDataDao.
  @Override
  public SearchLocalDeviceDao searchLocalDeviceDao() {
    if (_searchLocalDeviceDao != null) {
      return _searchLocalDeviceDao;
    } else {
      synchronized(this) {
        if(_searchLocalDeviceDao == null) {
          // Built once and bound to this database.
          _searchLocalDeviceDao = new SearchLocalDeviceDao_Impl(this);
        }
        return _searchLocalDeviceDao;
      }
    }
  }

  // Same lazy, locked single creation as appRuntimeDataDao.
  @Override
  public DeviceAllDao deviceAllDao() {
    if (_deviceAllDao != null) {
      return _deviceAllDao;
    } else {
      synchronized(this) {
        if(_deviceAllDao == null) {
          // Built once and bound to this database.
          _deviceAllDao = new DeviceAllDao_Impl(this);
        }
        return _deviceAllDao;
      }
    }
  }

  // Same lazy, locked single creation as appRuntimeDataDao.
  @Override
  public PresetItemAddValueDao presetItemAddValueDao() {
    if (_presetItemAddValueDao != null) {
      return _presetItemAddValueDao;
    } else {
      synchronized(this) {
        if(_presetItemAddValueDao == null) {
          // Built once and bound to this database.
          _presetItemAddValueDao = new PresetItemAddValueDao_Impl(this);
        }
        return _presetItemAddValueDao;
      }
    }
  }
}
