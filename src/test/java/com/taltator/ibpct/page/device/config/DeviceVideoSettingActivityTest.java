/*
 * Opens the video settings for channel 2 of the bound recorder the way the app does: from a host
 * activity through the channel menu. It checks the resolution and quality read from the simulated
 * device, changes both through the options dialog, saves, and reopens the screen to confirm the
 * device kept them. Each step waits for the device's reply, and both databases are closed after
 * the test.
 */
package com.taltator.ibpct.page.device.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.taltator.ibpct.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceVideoSettingActivityTest {

    private DeviceVideoSettingActivity openVideoSetting() {
        // The live page passes its 1-based channel: channel 2 of the recorder.
        Activity host = ConfigScreens.host();
        NewChannelConfigActivity.start(host, ConfigScreens.RECORDER, 2);
        NewChannelConfigActivity menu = ConfigScreens.next(host, NewChannelConfigActivity.class);
        // The menu entry turns enabled only after the menu has its data, so tapping earlier would
        // do nothing.
        ConfigScreens.await(() -> menu.findViewById(R.id.video_setting).isEnabled());
        menu.findViewById(R.id.video_setting).performClick();
        DeviceVideoSettingActivity screen = ConfigScreens.next(menu, DeviceVideoSettingActivity.class);
        // An empty resolution means the device's reply has not arrived yet.
        ConfigScreens.await(() -> ((TextView) screen.findViewById(R.id.resolution)).length() > 0);
        return screen;
    }

    /** Opens a setting's option list as a user does and taps the entry at that position. */
    private void pick(DeviceVideoSettingActivity screen, int rowId, int position) {
        screen.findViewById(rowId).performClick();
        // Lets the dialog fragment be added before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("options");
        ((ViewGroup) dialog.requireView().findViewById(R.id.dialog_options)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        ConfigScreens.closeDatabases();
    }

    @Test
    public void savedResolutionAndQualityComeBackFromTheDevice() {
        // The recorder has to be stored for the current user before the menu opens.
        ConfigScreens.bindRecorder();
        DeviceVideoSettingActivity screen = openVideoSetting();
        TextView resolution = screen.findViewById(R.id.resolution);
        TextView quality = screen.findViewById(R.id.quality);
        assertEquals("1920x1080", resolution.getText().toString());
        assertEquals(screen.getString(R.string.quality_params_3), quality.getText().toString());

        pick(screen, R.id.resolution_layout, 2);
        pick(screen, R.id.quality_layout, 4);
        screen.getCustomTitleView().getTitleRightContentTextView().performClick();
        // Waits until the save button is enabled again and the new resolution is shown.
        ConfigScreens.await(() -> screen.getCustomTitleView().getTitleRightContentTextView().isEnabled()
                && "1280x720".equals(resolution.getText().toString()));
        screen.finish();

        // A new screen reads the values from the device again instead of from this one.
        DeviceVideoSettingActivity reopened = openVideoSetting();
        assertEquals("1280x720", ((TextView) reopened.findViewById(R.id.resolution)).getText().toString());
        // Quality entry 4 reads back as quality_params_5.
        assertEquals(reopened.getString(R.string.quality_params_5), ((TextView) reopened.findViewById(R.id.quality)).getText().toString());
    }
}
