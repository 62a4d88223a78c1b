package com.taltator.ibpct.model.room;

import android.content.Context;

import androidx.room.Room;

import com.taltator.ibpct.MyApplication;

/**
 * Opens the two databases once, in the app's own storage. Screens query them on the main thread.
 */
public class AppDatabaseIml {
    private static volatile AppDatabaseIml instance;

    private final AppDatabase appDatabase;

    private final AppRuntimeDatabase appRuntimeDatabase;

    private AppDatabaseIml(Context context) {
        appDatabase = Room.databaseBuilder(context, AppDatabase.class, "app_database.db")
                .allowMainThreadQueries()
                .build();
        appRuntimeDatabase = Room.databaseBuilder(context, AppRuntimeDatabase.class, "app_runtime_database.db")
                .allowMainThreadQueries()
                .build();
    }

    public static AppDatabaseIml getInstance() {
        if (instance == null) {
            synchronized (AppDatabaseIml.class) {
                if (instance == null) {
                    instance = new AppDatabaseIml(MyApplication.getContext());
                }
            }
        }
        return instance;
    }

    public AppDatabase getAppDatabase() {
        return appDatabase;
    }

    public AppRuntimeDatabase getAppRuntimeDatabase() {
        return appRuntimeDatabase;
    }
}
