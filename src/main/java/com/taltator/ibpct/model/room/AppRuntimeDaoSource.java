/*
 * Lets Room process the runtime DAO interfaces: the entity list gives their queries tables to be
 * checked against, and each abstract getter names a DAO for Room to implement. AppDatabaseIml
 * opens AppRuntimeDatabase, not this class. Its entities and version 6 therefore stand for the
 * runtime file's schema, and the DAO queries are checked against them.
 */
package com.taltator.ibpct.model.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.taltator.ibpct.model.room.dao.AppRuntimeDeviceListDao;
import com.taltator.ibpct.model.room.dao.DeviceAllDao;
import com.taltator.ibpct.model.room.dao.PlayRuntimeDao;
import com.taltator.ibpct.model.room.dao.PresetItemAddValueDao;
import com.taltator.ibpct.model.room.dao.SingleChooseDao;
import com.taltator.ibpct.model.room.entity.DeviceAll;
import com.taltator.ibpct.model.room.entity.GroupAndDeviceItem;
import com.taltator.ibpct.model.room.entity.PresetItemAddValue;
import com.taltator.ibpct.model.room.entity.SingleChoiceStatus;
import com.taltator.ibpct.player.PlayData;
import com.taltator.ibpct.player.PlayPasswordError;
import com.taltator.ibpct.player.PlayRuntimeConfig;
import com.taltator.ibpct.player.PlayViewStatus;
import com.taltator.ibpct.player.PlaybackProcess;

/**
 * Never opened. AppRuntimeDatabase_Impl is written by hand, so Room cannot process
 * AppRuntimeDatabase itself; listing here the runtime DAOs that have no hand-written
 * implementation makes Room write their *_Impl classes, which AppRuntimeDatabase_Impl builds.
 */
@Database(entities = {GroupAndDeviceItem.class, PlayRuntimeConfig.class, SingleChoiceStatus.class, DeviceAll.class,
        PresetItemAddValue.class, PlayViewStatus.class, PlaybackProcess.class, PlayPasswordError.class, PlayData.class},
        version = 6, exportSchema = false)
abstract class AppRuntimeDaoSource extends RoomDatabase {
    // Each getter here has one of the same DAO type in AppRuntimeDatabase, so the implementation
    // Room writes for it is the one that AppRuntimeDatabase_Impl builds.
    abstract PlayRuntimeDao playRuntimeDao();

    abstract AppRuntimeDeviceListDao appRuntimeDeviceListDao();

    abstract SingleChooseDao singleChooseDao();

    abstract DeviceAllDao deviceAllDao();

    abstract PresetItemAddValueDao presetItemAddValueDao();
}
