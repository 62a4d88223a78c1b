/*
 * Checks the fisheye camera's VR view on the live page. After openLive leaves the camera playing,
 * the VR button turns on VR mode in player 0's play data and shows the VR menu. A mode picked in
 * landscape is applied to the player and marked in both the portrait and the landscape menus.
 * Closing the menu leaves VR mode while the video keeps its play state. vrMode reads the flag from
 * the play data, and the chosen mode is read by reflection from the PlayerIml's inner field named
 * player.
 */
package com.taltator.ibpct.page.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.player.PlayerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The fisheye camera (model IPC_5) offers the VR view and its modes.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveVrTest {
    private ActivityController<PlayerActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            LiveTestUtil.close(controller);
        }
    }

    private static boolean vrMode() {
        // Looked up afresh on each call; it throws if there is no live player at position 0, and
        // the test reaches it only after openLive.
        return PlayerManager.getInstance().queryPlayerIml(LiveTestUtil.livePlayType(), 0).getPlayData().getIsVrMode();
    }

    @Test
    public void fisheyeCameraPlaysInVrAndSwitchesMode() throws Exception {
        controller = LiveTestUtil.openLive(LiveTestUtil.FISHEYE);
        PlayerActivity activity = controller.get();
        activity.findViewById(R.id.voice).performClick();
        View vr = activity.findViewById(R.id.play_vr_view);
        LiveTestUtil.waitFor(vr::isEnabled);
        vr.performClick();
        LiveTestUtil.waitFor(() -> activity.findViewById(R.id.vr_menu).getVisibility() == View.VISIBLE && vrMode());

        // Portrait items mark the chosen mode with drawable level 2 and the others with level 1,
        // and mode 7 is the chosen one at this point.
        activity.findViewById(R.id.menu_action_2).performClick();
        ImageView mode7 = activity.findViewById(R.id.vr_menu_item_7);
        assertEquals(2, mode7.getDrawable().getLevel());
        assertEquals(1, ((ImageView) activity.findViewById(R.id.vr_menu_item_2)).getDrawable().getLevel());

        // In landscape the video fills the screen, and a landscape mode item sets its mode and is
        // marked chosen in both layouts.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The rotation goes through the controller, so the activity gets the configuration change
        // as it would on a device, and HomeTestUtil.idle lets the new layout settle before sizes
        // are read.
        controller.configurationChange(landscape);
        HomeTestUtil.idle(100);
        View player = activity.findViewById(R.id.hs_player_view);
        // The player view has the same height as its parent only when the video fills the screen.
        assertEquals(((View) player.getParent()).getHeight(), player.getHeight());
        activity.findViewById(R.id.landscape_menu1).performClick();
        activity.findViewById(R.id.landscape_vr_menu_item_5).performClick();
        // ReflectionHelpers reads private fields in two steps: first the inner player object of
        // PlayerIml, then that object's vrMode, which must now be 5.
        Object bvPlayer = ReflectionHelpers.getField(PlayerManager.getInstance().queryPlayerIml(LiveTestUtil.livePlayType(), 0), "player");
        assertEquals(5, (int) ReflectionHelpers.getField(bvPlayer, "vrMode"));
        // Landscape items use level 4 for chosen and level 3 for not chosen. Landscape item 5 at
        // 4, portrait item 5 at 2 and the earlier mode 7 dropped to 3 together show that the
        // choice reached both layouts.
        assertEquals(4, ((ImageView) activity.findViewById(R.id.landscape_vr_menu_item_5)).getDrawable().getLevel());
        assertEquals(2, ((ImageView) activity.findViewById(R.id.vr_menu_item_5)).getDrawable().getLevel());
        assertEquals(3, ((ImageView) activity.findViewById(R.id.landscape_vr_menu_item_7)).getDrawable().getLevel());

        activity.findViewById(R.id.close_vr_menu).performClick();
        // Leaving VR must not stop the video, so the state must still carry bit 4 or bit 2.
        LiveTestUtil.waitFor(() -> !vrMode());
        assertTrue((LiveTestUtil.playState(0) & 4) > 0 || (LiveTestUtil.playState(0) & 2) > 0);
    }
}
