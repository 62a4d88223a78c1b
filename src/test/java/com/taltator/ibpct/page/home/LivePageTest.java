package com.taltator.ibpct.page.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.ibpct.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The live page's jobs from the home list on the simulated devices.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePageTest {
    private ActivityController<PlayerActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            LiveTestUtil.close(controller);
        }
    }

    @Test
    public void cameraCardOpensTheLivePageThatPlaysIt() throws Exception {
        controller = LiveTestUtil.openLive(LiveTestUtil.CAMERA);
        PlayerActivity activity = controller.get();
        TextView title = activity.findViewById(R.id.play_title);
        HomeTestUtil.waitFor(() -> LiveTestUtil.CAMERA.equals(title.getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.portrait_layout).getVisibility());

        // Screenshot: the result window tells a picture was saved.
        View resultWindow = activity.findViewById(R.id.media_result_window);
        TextView resultText = activity.findViewById(R.id.record_or_screenshot);
        HomeTestUtil.waitFor(() -> activity.findViewById(R.id.screenshot).isEnabled());
        activity.findViewById(R.id.screenshot).performClick();
        HomeTestUtil.waitFor(() -> resultWindow.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.screenshot_file_saved), resultText.getText().toString());

        // Record: start shows the recording level, stop shows the saved video.
        ImageView record = activity.findViewById(R.id.record);
        record.performClick();
        HomeTestUtil.waitFor(() -> record.getDrawable().getLevel() == 2);
        record.performClick();
        HomeTestUtil.waitFor(() -> activity.getString(R.string.record_file_saved).equals(resultText.getText().toString()));
        assertEquals(1, record.getDrawable().getLevel());

        // Sound on and off.
        ImageView voice = activity.findViewById(R.id.voice);
        voice.performClick();
        HomeTestUtil.waitFor(() -> voice.getDrawable().getLevel() == 2);
        voice.performClick();
        HomeTestUtil.waitFor(() -> voice.getDrawable().getLevel() == 1);

        // Close all, then reconnect all.
        TextView playClose = activity.findViewById(R.id.play_close);
        playClose.performClick();
        HomeTestUtil.waitFor(() -> LiveTestUtil.playState(0) == 1 && activity.getString(R.string.reconnect_all).equals(playClose.getText().toString()));
        LiveTestUtil.pause(2000);
        playClose.performClick();
        HomeTestUtil.waitFor(() -> (LiveTestUtil.playState(0) & 4) > 0 && activity.getString(R.string.close_all).equals(playClose.getText().toString()));
    }

    @Test
    public void recorderGridPagesSwitchesTheStreamAndChangesSize() throws Exception {
        controller = LiveTestUtil.openLive(LiveTestUtil.RECORDER);
        PlayerActivity activity = controller.get();
        TextView pageSize = activity.findViewById(R.id.page_size_text);
        HomeTestUtil.waitFor(() -> "1/4".equals(pageSize.getText().toString()));
        activity.findViewById(R.id.end_page).performClick();
        HomeTestUtil.waitFor(() -> "2/4".equals(pageSize.getText().toString()));
        HomeTestUtil.waitFor(() -> (LiveTestUtil.playState(1) & 4) > 0);

        ImageView stream = activity.findViewById(R.id.stream_switch);
        HomeTestUtil.waitFor(stream::isEnabled);
        int level = stream.getDrawable().getLevel();
        stream.performClick();
        HomeTestUtil.waitFor(() -> stream.getDrawable().getLevel() != level);

        activity.findViewById(R.id.screen_size_layout).performClick();
        HomeTestUtil.waitFor(() -> activity.findViewById(R.id.hs_player_action_2).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.hs_player_screen_4).performClick();
        HomeTestUtil.waitFor(() -> "1/1".equals(pageSize.getText().toString()));
        HomeTestUtil.waitFor(() -> (LiveTestUtil.playState(3) & 4) > 0);
    }
}
