/*
 * An Application that, at process start, exposes itself statically as the context, brings up
 * WorkManager and applies the language stored in the app settings. It also tracks living
 * activities through lifecycle callbacks, so checkActivity can tell whether a screen of a given
 * class is open.
 */
package com.taltator.ibpct;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.AppConfig;
import com.taltator.ibpct.tools.LanguageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyApplication extends Application {

    /**
     * Set in onCreate; getContext returns null before that.
     */
    private static MyApplication application;

    private final List<Activity> activities = new ArrayList<>();

    public static Context getContext() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so anything later in onCreate that calls getContext gets this instance.
        application = this;
        // There is no manifest merge, so WorkManager's own initializer is not registered.
        try {
            // getInstance throws IllegalStateException while WorkManager is uninitialized;
            // catching it and initializing with a default configuration works whether or not an
            // initializer has run.
            WorkManager.getInstance(this);
        } catch (IllegalStateException e) {
            WorkManager.initialize(this, new Configuration.Builder().build());
        }
        // The language chosen in the settings is the app's again at each start.
        AppConfig appConfig = AppDatabaseIml.getInstance().getAppDatabase().appConfigDao().queryAppConfig();
        // Applied only when following the system is off (0) and a language is stored. A missing
        // country becomes "", e.g. language "zh" with no country gives Locale("zh", "").
        if (appConfig != null && appConfig.getLanguageFollowSystem() == 0 && !TextUtils.isEmpty(appConfig.getAppLanguage())) {
            LanguageManager.setAppLocal(this, new Locale(appConfig.getAppLanguage(), TextUtils.isEmpty(appConfig.getAppCountry()) ? "" : appConfig.getAppCountry()));
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                // A plain ArrayList. Lifecycle callbacks arrive on the main thread, so
                // checkActivity should also be called there.
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /**
     * Whether an activity of the given class is alive in the task.
     */
    public boolean checkActivity(Class<?> activityClass) {
        for (Activity activity : activities) {
            // isInstance also matches subclasses; an activity that is finishing but not yet
            // destroyed is still in the list and does not count.
            if (activityClass.isInstance(activity) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
