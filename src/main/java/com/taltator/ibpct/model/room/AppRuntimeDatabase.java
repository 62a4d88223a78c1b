/*
 * Declares the runtime database's DAOs. AppDatabaseIml opens it as app_runtime_database.db with
 * main-thread queries allowed and no migrations added. Repository.saveLogin and clearLogin set the
 * login flag through it.
 */
package com.taltator.ibpct.model.room;

import androidx.room.RoomDatabase;

import com.taltator.ibpct.model.room.dao.AppRuntimeDataDao;
import com.taltator.ibpct.model.room.dao.AppRuntimeDeviceListDao;
import com.taltator.ibpct.model.room.dao.DeviceAllDao;
import com.taltator.ibpct.model.room.dao.PlayRuntimeDao;
import com.taltator.ibpct.model.room.dao.PresetItemAddValueDao;
import com.taltator.ibpct.model.room.dao.SearchLocalDeviceDao;
import com.taltator.ibpct.model.room.dao.SingleChooseDao;

/**
 * Runtime state of the app (login status, play screens, device lists). Its implementation is
 * AppRuntimeDatabase_Impl, schema version 6.
 */
public abstract class AppRuntimeDatabase extends RoomDatabase {
    /**
     * AppDatabaseIml uses this at open to insert the single AppRuntimeData row when queryData
     * gives null.
     */
    public abstract AppRuntimeDataDao appRuntimeDataDao();

    public abstract PlayRuntimeDao playRuntimeDao();

    public abstract AppRuntimeDeviceListDao appRuntimeDeviceListDao();

    public abstract SingleChooseDao singleChooseDao();

    public abstract SearchLocalDeviceDao searchLocalDeviceDao();

    public abstract DeviceAllDao deviceAllDao();

    public abstract PresetItemAddValueDao presetItemAddValueDao();
}
