/*
 * Not annotated for Room. AppDatabaseIml inserts the row when queryData gives null;
 * Repository.saveLogin sets status 1 and clearLogin sets 0.
 */
package com.taltator.ibpct.model.room.dao;

import androidx.lifecycle.LiveData;

import com.taltator.ibpct.model.room.entity.AppRuntimeData;

/**
 * The login status row (id 2006).
 */
public interface AppRuntimeDataDao {
    void insert(AppRuntimeData data);

    void update(AppRuntimeData data);

    int setLoginStatus(int loginStatus);

    AppRuntimeData queryData();

    LiveData<AppRuntimeData> query();
}
