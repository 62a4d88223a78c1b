package com.taltator.ibpct.page.home;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The image-settings panel of a recorder channel shows the device's values and sets one.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveImageTest {
    private ActivityController<PlayerActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            LiveTestUtil.close(controller);
        }
    }

    @Test
    public void imagePanelShowsAndSetsTheBrightness() throws Exception {
        controller = LiveTestUtil.openLive(LiveTestUtil.RECORDER);
        PlayerActivity activity = controller.get();
        // The channel's stored capability allows image settings.
        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        appDatabase.runInTransaction(() -> appDatabase.getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO ChannelCapability (deviceId, channel, channelIntercomEnable, channelAlertEnable, channelImageConfigEnable, ptzEnable) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{"BV20000002", 0, 1, 1, 1, 1}));
        View imageSettings = activity.findViewById(R.id.device_image_settings);
        LiveTestUtil.waitFor(imageSettings::isEnabled);
        imageSettings.performClick();
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        TextView value = activity.findViewById(R.id.value);
        LiveTestUtil.waitFor(() -> seekBar.getMax() == 100 && "50".equals(value.getText().toString()));

        seekBar.setProgress(70);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        activity.findViewById(R.id.contrast).performClick();
        activity.findViewById(R.id.brightness).performClick();
        LiveTestUtil.waitFor(() -> "70".equals(value.getText().toString()) && seekBar.getProgress() == 70);
    }
}
