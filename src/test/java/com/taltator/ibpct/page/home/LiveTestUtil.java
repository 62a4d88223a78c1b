package com.taltator.ibpct.page.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.DeviceConfig;
import com.taltator.ibpct.player.PlayerIml;
import com.taltator.ibpct.player.PlayerManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Opens the live page the way the app does: log in to the cloud stand-in, home tab 0, tap a
 * device card; then waits for the simulated device to play.
 */
public final class LiveTestUtil {
    static final String CAMERA = "Front door";
    static final String RECORDER = "Shop recorder";
    public static final String WIFI_RECORDER = "Yard recorder";
    static final String FISHEYE = "Hall fisheye";

    private static ActivityController<HomeActivity> homeController;

    private LiveTestUtil() {
    }

    public static ActivityController<PlayerActivity> openLive(String deviceName) throws Exception {
        ActivityController<PlayerActivity> controller = openLive(deviceName, () -> {
        });
        // The page hears of the play state by broadcast; its buttons act only once it has.
        waitFor(() -> (playState(0) & 4) > 0 && fragment(controller.get()).isCurrentPlaying());
        return controller;
    }

    /**
     * Opens the live page on the device; beforeTap runs once its card shows.
     */
    static ActivityController<PlayerActivity> openLive(String deviceName, Runnable beforeTap) throws Exception {
        HomeTestUtil.startCloud();
        HomeTestUtil.logIn();
        homeController = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("tab_index_k", HomeActivity.TAB_DEVICE)).setup();
        HomeActivity home = homeController.get();
        View card = card(home, deviceName);
        beforeTap.run();
        card.performClick();
        Intent intent = waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    /** The device's card on the home list. */
    static View card(HomeActivity home, String deviceName) {
        RecyclerView list = home.findViewById(R.id.device_list_recyclerView);
        return waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.device_name);
                if (deviceName.equals(name.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
            // A card further down shows once the list is scrolled, as the user would.
            list.scrollBy(0, list.getHeight() / 2);
            return null;
        });
    }

    static String livePlayType() {
        return Repository.getInstance().getCurrentLoginUserId() + ";1";
    }

    static int playState(int position) {
        PlayerIml player = PlayerManager.getInstance().queryPlayerIml(livePlayType(), position);
        return player == null ? 0 : player.getPlayState();
    }

    static LiveFragment fragment(PlayerActivity activity) {
        LiveFragment fragment = (LiveFragment) activity.getSupportFragmentManager().findFragmentById(R.id.player_content);
        assertNotNull(fragment);
        return fragment;
    }

    /**
     * Ends the page and the home screen under it, and lets the players wind down.
     */
    public static void close(ActivityController<PlayerActivity> controller) {
        controller.pause().stop().destroy();
        if (homeController != null) {
            homeController.pause().stop().destroy();
            homeController = null;
        }
        pause(1500);
    }

    /**
     * Lets the players' threads run for a while, the main looper's clock going along.
     */
    static void pause(long millis) {
        for (long i = 0; i < millis; i += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * The first non-null, non-false value, within 20 s.
     */
    public static <T> T waitFor(Supplier<T> value) {
        for (int i = 0; i < 2000; i++) {
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            pause(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * The data of the device's last reply to a request on the url, as DeviceSDKWork kept it.
     */
    static JSONObject deviceReply(String deviceId, int channel, String url) {
        LiveData<DeviceConfig> liveData = AppDatabaseIml.getInstance().getAppDatabase().deviceConfigDao().query(deviceId, channel, url);
        Observer<DeviceConfig> observer = value -> {
        };
        liveData.observeForever(observer);
        try {
            DeviceConfig deviceConfig = waitFor(liveData::getValue);
            return new JSONObject(deviceConfig.getData()).getJSONObject("httpSDKParam").getJSONObject("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            liveData.removeObserver(observer);
        }
    }

    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The row of a list whose text view shows the text.
     */
    static View row(RecyclerView list, int textId, String text) {
        return waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView textView = list.getChildAt(i).findViewById(textId);
                if (textView != null && text.equals(textView.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
            return null;
        });
    }
}
