package com.taltator.ibpct.page.device.config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.DeviceInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * What the config screen tests share: a bound device, starting a screen from the intent the app
 * sent, and waiting for the simulated device's replies.
 */
final class ConfigScreens {

    static void bindDevice(String deviceId, String model) {
        DeviceInfo info = new DeviceInfo();
        info.deviceId = deviceId;
        info.localUser = "admin";
        info.password = "123456";
        info.deviceModel = model;
        AppDatabaseIml.DEVICES.put(deviceId, info);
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
