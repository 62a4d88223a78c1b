package com.taltator.ibpct.page.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.player.PlayerIml;
import com.taltator.ibpct.player.PlayerManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Opens the live page the way the app does: log in to the cloud stand-in, home tab 0, tap a
 * device card; then waits for the simulated device to play.
 */
final class LiveTestUtil {
    static final String CAMERA = "Front door";
    static final String RECORDER = "Shop recorder";

    private LiveTestUtil() {
    }

    static ActivityController<PlayerActivity> openLive(String deviceName) throws Exception {
        HomeTestUtil.startCloud();
        HomeTestUtil.logIn();
        HomeActivity home = HomeTestUtil.startHome(HomeActivity.TAB_DEVICE);
        RecyclerView list = home.findViewById(R.id.device_list_recyclerView);
        View card = HomeTestUtil.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.device_name);
                if (deviceName.equals(name.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
            return null;
        });
        card.performClick();
        Intent intent = HomeTestUtil.waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        HomeTestUtil.waitFor(() -> (playState(0) & 4) > 0);
        return controller;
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

    static void close(ActivityController<PlayerActivity> controller) {
        controller.pause().stop().destroy();
        pause(200);
    }

    /**
     * Lets the players' threads run for a while, the main looper turning.
     */
    static void pause(long millis) {
        for (long i = 0; i < millis; i += 10) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
