package com.taltator.ibpct.model.room;

import android.content.Context;

import androidx.room.Room;

import com.taltator.ibpct.MyApplication;
import com.taltator.ibpct.model.room.entity.AppConfig;
import com.taltator.ibpct.model.room.entity.AppRuntimeData;
import com.taltator.ibpct.model.room.entity.FavoriteGroup;
import com.taltator.ibpct.model.room.entity.LoginInfo;
import com.taltator.ibpct.model.room.entity.PageTips;

/**
 * Opens the two databases once, in the app's own storage. Screens query them on the main thread,
 * and read the single rows (login status, app config, saved login, page tips) without a check, so
 * those rows are added on the first start.
 */
public class AppDatabaseIml {
    private static volatile AppDatabaseIml instance;

    private final Context context;

    private final AppDatabase appDatabase;

    private final AppRuntimeDatabase appRuntimeDatabase;

    private AppDatabaseIml(Context context) {
        this.context = context;
        appDatabase = Room.databaseBuilder(context, AppDatabase.class, "app_database.db")
                .allowMainThreadQueries()
                .addMigrations(AppDatabase.MIGRATION_1_2)
                .build();
        appRuntimeDatabase = Room.databaseBuilder(context, AppRuntimeDatabase.class, "app_runtime_database.db")
                .allowMainThreadQueries()
                .build();
        if (appRuntimeDatabase.appRuntimeDataDao().queryData() == null) {
            appRuntimeDatabase.appRuntimeDataDao().insert(new AppRuntimeData());
        }
        appDatabase.appConfigDao().insertIfAbsent(new AppConfig());
        appDatabase.appConfigDao().insertIfAbsent(new LoginInfo());
        appDatabase.pageTipsDao().insertIfAbsent(new PageTips());
        // The group the app creates itself (defaultSystem 1, shown under a default name).
        FavoriteGroup favoriteGroup = new FavoriteGroup();
        favoriteGroup.setId(1);
        favoriteGroup.setDefaultSystem(1);
        appDatabase.favoriteDao().insertIfAbsent(favoriteGroup);
    }

    /**
     * One instance per application object (so once in the app; a test that starts a new
     * application gets databases in that application's storage).
     */
    public static AppDatabaseIml getInstance() {
        Context context = MyApplication.getContext();
        if (instance == null || instance.context != context) {
            synchronized (AppDatabaseIml.class) {
                if (instance == null || instance.context != context) {
                    instance = new AppDatabaseIml(context);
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
