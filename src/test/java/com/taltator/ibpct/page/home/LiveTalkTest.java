/*
 * Drives two-way talk on the live page from start to end. Each test opens the page through
 * LiveTestUtil.openLive, which returns only once the page is playing, then taps the talk button
 * and waits on both the player's state bits and the talk views. A camera goes straight into its
 * talk panel, while a recorder first shows a choice dialog whose first row is the recorder itself.
 * The controller field carries the opened page from the test to tearDown, which closes it and the
 * home screen under it.
 */
package com.taltator.ibpct.page.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.taltator.ibpct.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Two-way talk with the camera, and with the recorder itself (NVR/XVR) chosen from the options.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTalkTest {
    private ActivityController<PlayerActivity> controller;

    @Before
    public void setUp() {
        // Granted before any page opens, so the talk path finds the microphone permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // Null when openLive failed before returning, and then there is no page to close.
        if (controller != null) {
            LiveTestUtil.close(controller);
        }
    }

    @Test
    public void cameraTalkOpensTheTalkPanelAndItsCloseEndsIt() throws Exception {
        controller = LiveTestUtil.openLive(LiveTestUtil.CAMERA);
        PlayerActivity activity = controller.get();
        // The test taps the button only once it is enabled, as a user would have to.
        LiveTestUtil.waitFor(() -> activity.findViewById(R.id.play_talk).isEnabled());
        activity.findViewById(R.id.play_talk).performClick();
        // Both conditions must hold together: bit 0x20 of player 0's state is set and the talk
        // menu is visible, so the panel cannot pass by being drawn over a player that never
        // entered talk.
        LiveTestUtil.waitFor(() -> (LiveTestUtil.playState(0) & 0x20) > 0 && activity.findViewById(R.id.talk_menu).getVisibility() == View.VISIBLE);
        TextView time = activity.findViewById(R.id.talking_time);
        // A talk-time label beginning with 00:0 shows that the talk timer is running and still
        // near its start.
        LiveTestUtil.waitFor(() -> time.getText().toString().startsWith("00:0"));

        activity.findViewById(R.id.close_talk_menu).performClick();
        // Closing must clear the same bit, and the panel's GONE state is checked on its own after
        // that.
        LiveTestUtil.waitFor(() -> (LiveTestUtil.playState(0) & 0x20) == 0);
        LiveTestUtil.waitFor(() -> activity.findViewById(R.id.talk_menu).getVisibility() == View.GONE);
    }

    @Test
    public void recorderTalkIsChosenAndBackEndsIt() throws Exception {
        controller = LiveTestUtil.openLive(LiveTestUtil.RECORDER);
        PlayerActivity activity = controller.get();
        LiveFragment fragment = LiveTestUtil.fragment(activity);
        LiveTestUtil.waitFor(() -> activity.findViewById(R.id.play_talk).isEnabled());
        activity.findViewById(R.id.play_talk).performClick();
        // For a recorder the tap does not start talk at once: it adds a dialog tagged
        // talk_dialog_options to the live fragment's child fragment manager, and waitFor returns
        // the dialog once it is found.
        DialogFragment options = LiveTestUtil.waitFor(() -> (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("talk_dialog_options"));
        // The dialog's view is null until the dialog is created, so the lambda yields null and
        // waitFor keeps polling.
        ViewGroup optionsLayout = LiveTestUtil.waitFor(() -> options.getView() == null ? null : options.getView().findViewById(R.id.dialog_options));
        assertEquals("NVR/XVR", ((TextView) optionsLayout.getChildAt(0)).getText().toString());
        optionsLayout.getChildAt(0).performClick();
        // Talk with the recorder is marked by bit 0x80 instead of 0x20, together with the
        // recorder's own talk animation.
        LiveTestUtil.waitFor(() -> (LiveTestUtil.playState(0) & 0x80) > 0 && activity.findViewById(R.id.talk_anim_nvr).getVisibility() == View.VISIBLE);

        // Back while talking must end only the talk: the bit clears and the activity is not
        // finishing.
        activity.onBackPressed();
        LiveTestUtil.waitFor(() -> (LiveTestUtil.playState(0) & 0x80) == 0);
        assertEquals(false, activity.isFinishing());
    }
}
