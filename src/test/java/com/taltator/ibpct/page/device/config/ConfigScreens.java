package com.taltator.ibpct.page.device.config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.DeviceInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * What the config screen tests share: a bound device, starting a screen from the intent the app
 * sent, and waiting for the simulated device's replies.
 */
final class ConfigScreens {

    /**
     * The recorder of the simulated devices (stubs/data/devices.json), bound to the current user.
     */
    static final String RECORDER = "BV20000002";

    static void bindRecorder() {
        DeviceInfo info = new DeviceInfo();
        info.setUserId(Repository.getInstance().getCurrentLoginUserId());
        info.setDeviceId(RECORDER);
        info.setDeviceModel("NVR-N404");
        info.setLocalUser("admin");
        info.setPassword("admin123");
        AppDatabaseIml.getInstance().getAppDatabase().deviceDao().insertDeviceInfoList(Collections.singletonList(info));
    }

    static void closeDatabases() {
        AppDatabaseIml.getInstance().getAppDatabase().close();
        AppDatabaseIml.getInstance().getAppRuntimeDatabase().close();
    }

    /**
     * The page the settings are opened from (the live page's or the device page's activity).
     */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Starts the activity the given one asked for last.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.getAsBoolean());
    }
}
