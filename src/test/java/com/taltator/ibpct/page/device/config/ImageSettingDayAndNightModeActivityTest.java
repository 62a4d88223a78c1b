/*
 * Tests the day-and-night image settings of the Wi-Fi recorder reached from its live page. The
 * settings button opens the channel menu, and the menu opens the day-and-night screen. The test
 * calls the screen's option and time callbacks directly to set timed mode, a start time and the
 * fill light, then reopens the screen to confirm what the device stored. The live page controller
 * is kept in a field so it can be closed after the test.
 */
package com.taltator.ibpct.page.device.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.device.config.wifi.WifiChannelActivity;
import com.taltator.ibpct.page.home.LiveTestUtil;
import com.taltator.ibpct.page.home.PlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ImageSettingDayAndNightModeActivityTest {

    /**
     * Null until openMenu runs, so tearDown only closes a page that was opened.
     */
    private ActivityController<PlayerActivity> live;

    /** The Wi-Fi recorder's live page from the home list; its settings open the channel's menu. */
    private WifiChannelActivity openMenu() throws Exception {
        live = LiveTestUtil.openLive(LiveTestUtil.WIFI_RECORDER);
        PlayerActivity page = live.get();
        page.findViewById(R.id.device_settings).performClick();
        // peek leaves the intent in place so ConfigScreens.next can still take it.
        LiveTestUtil.waitFor(() -> shadowOf(page).peekNextStartedActivity());
        WifiChannelActivity menu = ConfigScreens.next(page, WifiChannelActivity.class);
        // The day-and-night entry is enabled only after the menu has its data.
        ConfigScreens.await(() -> menu.findViewById(R.id.day_and_night_mode).isEnabled());
        return menu;
    }

    private ImageSettingDayAndNightModeActivity openDayAndNight(WifiChannelActivity menu) {
        menu.findViewById(R.id.day_and_night_mode).performClick();
        ImageSettingDayAndNightModeActivity screen = ConfigScreens.next(menu, ImageSettingDayAndNightModeActivity.class);
        // An empty state text means the device's reply has not arrived yet.
        ConfigScreens.await(() -> ((TextView) screen.findViewById(R.id.day_and_night_state)).length() > 0);
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @After
    public void tearDown() {
        if (live != null) {
            LiveTestUtil.close(live);
        }
    }

    @Test
    public void timedModeWithItsTimesAndFillLightReachTheDevice() throws Exception {
        WifiChannelActivity menu = openMenu();
        ImageSettingDayAndNightModeActivity screen = openDayAndNight(menu);
        // The device starts in automatic mode.
        assertEquals(screen.getString(R.string.auto_aperture), text(screen, R.id.day_and_night_state));

        // After option 3, the start time row has to appear and sensitivity has to be disabled
        // before the next step.
        screen.onOption(3, -2147483608);
        ConfigScreens.await(() -> screen.findViewById(R.id.start_time).getVisibility() == View.VISIBLE
                && !screen.findViewById(R.id.sensitity).isEnabled());
        // The chosen time shows zero-padded as 07:30.
        screen.onChooseTime(7, 30, -2147483607);
        ConfigScreens.await(() -> "07:30".equals(text(screen, R.id.start_time_value)));
        screen.onOption(2, -2147483602);
        ConfigScreens.await(() -> screen.getString(R.string.intelligent_light).equals(text(screen, R.id.fill_light_mode_state)));
        // Finished so that a new screen, reading from the device again, is used for the checks
        // below.
        screen.finish();

        ImageSettingDayAndNightModeActivity reopened = openDayAndNight(menu);
        assertEquals(reopened.getString(R.string.timing_switch), text(reopened, R.id.day_and_night_state));
        assertEquals("07:30", text(reopened, R.id.start_time_value));
        // The end time was never set and reads back as 18:00.
        assertEquals("18:00", text(reopened, R.id.end_time_value));
        assertEquals(reopened.getString(R.string.intelligent_light), text(reopened, R.id.fill_light_mode_state));
        // The delay time block, two parents up from its layout, is visible in timed mode with the
        // intelligent light.
        assertEquals(View.VISIBLE, ((View) reopened.findViewById(R.id.delay_time_layout).getParent().getParent()).getVisibility());
    }
}
