/*
 * Robolectric tests of two controls on a recorder channel's live page. The image-settings panel's
 * seek bar is checked and moved for brightness, and the manual alarm's effect is read back from
 * the simulated device. Each test opens PlayerActivity through LiveTestUtil.openLive and keeps its
 * controller, so tearDown can close the page even after a failed assertion.
 */
package com.taltator.ibpct.page.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltator.ibpct.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A recorder channel's image-settings panel and manual alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveImageTest {
    private ActivityController<PlayerActivity> controller;

    @After
    public void tearDown() {
        // The page is closed only when a test got as far as opening it.
        if (controller != null) {
            LiveTestUtil.close(controller);
        }
    }

    @Test
    public void imagePanelShowsAndSetsTheBrightness() throws Exception {
        controller = LiveTestUtil.openLive(LiveTestUtil.RECORDER);
        PlayerActivity activity = controller.get();
        // The channel capability the device list stored allows image settings.
        View imageSettings = activity.findViewById(R.id.device_image_settings);
        LiveTestUtil.waitFor(imageSettings::isEnabled);
        // The wired recorder's channel config handles no manual alarm.
        assertFalse(activity.findViewById(R.id.alarm_settings).isEnabled());
        imageSettings.performClick();
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        TextView value = activity.findViewById(R.id.value);
        // The panel opens on brightness, with a bar from 0 to 100 that sits at 50.
        LiveTestUtil.waitFor(() -> seekBar.getMax() == 100 && "50".equals(value.getText().toString()));

        // setProgress alone fires no stop-tracking event, so the listener is called by hand, as a
        // finished drag would call it.
        seekBar.setProgress(70);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // Switching to contrast and back to brightness means the final check sees 70 after the
        // panel has left brightness and returned, not only the bar position the drag left behind.
        activity.findViewById(R.id.contrast).performClick();
        activity.findViewById(R.id.brightness).performClick();
        LiveTestUtil.waitFor(() -> "70".equals(value.getText().toString()) && seekBar.getProgress() == 70);
    }

    @Test
    public void wifiRecorderChannelCallsTheManualAlarm() throws Exception {
        controller = LiveTestUtil.openLive(LiveTestUtil.WIFI_RECORDER);
        PlayerActivity activity = controller.get();
        View alarm = activity.findViewById(R.id.alarm_settings);
        LiveTestUtil.waitFor(alarm::isEnabled);
        // The click is made only after the current play item's getDevTypeBindDeviceParams value is
        // 2.
        LiveTestUtil.waitFor(() -> LiveTestUtil.fragment(activity).getCurrentPlayItem().getDevTypeBindDeviceParams() == 2);
        alarm.performClick();
        // The device's reply for channel 0 on the channel-alarm path must show both the sound
        // alarm and the light alarm enabled after the click.
        JSONObject reply = LiveTestUtil.deviceReply("BV30000003", 0, "/api/channel/priview-channel-alarm");
        assertTrue(reply.optBoolean("soundAlarmEnable") && reply.optBoolean("lightAlarmEnable"));
    }
}
