/*
 * Starts PlaybackTimeActivity from the intent its static start method builds, with an event window
 * around a time inside the last full hour, and drives it against the simulated camera. One test
 * plays, pauses, resumes and seeks through the exo controls, reading state bits from the PlayerIml
 * that PlayerManager holds for the view's play type. The other takes a screenshot, records,
 * follows the result link to the home tab and switches to landscape. setUp resets players before
 * each test; tearDown destroys the activity, idles briefly and closes both databases, so every
 * test must set controller through startForAlarm.
 */
package com.taltator.ibpct.page.media.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.taltator.ibpct.R;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.page.home.HomeActivity;
import com.taltator.ibpct.player.PlayerIml;
import com.taltator.ibpct.player.PlayerManager;
import com.taltator.ibpct.player.PlayersReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The alarm-event player started as the message list starts it, against the simulated camera.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTimeActivityTest {
    /**
     * Set by startForAlarm; tearDown uses it without a null check, so each test has to start the
     * activity through that method.
     */
    private ActivityController<PlaybackTimeActivity> controller;

    @Before
    public void setUp() {
        // A stream an earlier test left on the camera's channel would feed this screen's player
        // before its record search is answered (playing with no file list, so seeks go nowhere),
        // and a player left under the same play type would be reused.
        PlayersReset.reset();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // A condition that is always false makes waitFor just idle and sleep for about half a
        // second (5 rounds of 100 ms), so work posted during destroy runs before the databases
        // close.
        waitFor(() -> false, 5);
        AppDatabaseIml.getInstance().getAppDatabase().close();
        AppDatabaseIml.getInstance().getAppRuntimeDatabase().close();
    }

    /**
     * Polls up to tenths rounds: each round advances the main looper by 100 ms, checks the
     * condition, then sleeps 100 ms of real time, so 150 allows about 15 seconds. On timeout or
     * interrupt it returns false instead of failing, and the caller's assertion reports it.
     */
    private static boolean waitFor(BooleanSupplier condition, int tenths) {
        for (int i = 0; i < tenths; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private PlaybackTimeActivity startForAlarm() {
        // An alarm three minutes into the last full hour, inside that hour's recording.
        Calendar alarm = Calendar.getInstance();
        // Going back one hour and then setting minute 3 and second 0 turns 14:27:45 into 13:03:00;
        // milliseconds keep their current value.
        alarm.add(Calendar.HOUR_OF_DAY, -1);
        alarm.set(Calendar.MINUTE, 3);
        alarm.set(Calendar.SECOND, 0);
        long alarmTime = alarm.getTimeInMillis();
        // The wrapper's startActivity override stores whatever intent start hands it in this
        // one-element array, and the activity is then built from started[0] instead of being
        // launched.
        Intent[] started = new Intent[1];
        // The event window runs from one minute before the alarm to 70 seconds after it, a
        // 130-second span with the alarm 60 seconds in.
        PlaybackTimeActivity.start(new android.content.ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void startActivity(Intent intent) {
                started[0] = intent;
            }
        }, "BV10000001", 1, "admin", "admin123", "", "Front door", alarmTime - 60_000L, alarmTime + 70_000L, true, "1");
        controller = Robolectric.buildActivity(PlaybackTimeActivity.class, started[0]).setup();
        return controller.get();
    }

    /**
     * Looks up the player by the play type of the HsPlayerView with id playView and index 0, the
     * same key the player view registers under in PlayerManager.
     */
    private static PlayerIml player(PlaybackTimeActivity activity) {
        return PlayerManager.getInstance().queryPlayerIml(((com.taltator.ibpct.player.HsPlayerView) activity.findViewById(R.id.playView)).getPlayType(), 0);
    }

    @Test
    public void eventRecordingPlaysPausesAndSeeks() {
        PlaybackTimeActivity activity = startForAlarm();
        View pause = activity.findViewById(R.id.exo_pause);
        // The pause button turning visible is taken as the recording playing; 150 rounds give
        // about 15 seconds for the record search and the stream to arrive.
        assertTrue("the event's recording plays", waitFor(() -> pause.getVisibility() == View.VISIBLE, 150));
        DefaultTimeBar timeBar = activity.findViewById(R.id.exo_progress);

        pause.performClick();
        // Pausing must show both in the player state, bit 0x100 set, and on screen, with the play
        // button visible; resuming expects that bit clear and the pause button back.
        assertTrue("paused", waitFor(() -> (player(activity).getPlayState() & 0x100) > 0
                && activity.findViewById(R.id.exo_play).getVisibility() == View.VISIBLE, 50));
        activity.findViewById(R.id.exo_play).performClick();
        assertTrue("resumed", waitFor(() -> (player(activity).getPlayState() & 0x100) == 0 && pause.getVisibility() == View.VISIBLE, 50));

        // The user lets the scrubber go one minute into the event.
        for (TimeBar.OnScrubListener listener : scrubListeners(timeBar)) {
            // A release of the scrubber is delivered by calling onScrubStop on every listener the
            // time bar holds, with position 60 000 ms and canceled set to false.
            listener.onScrubStop(timeBar, 60_000L, false);
        }
        TextView position = activity.findViewById(R.id.exo_position);
        // Shown text starting with "01:", such as "01:00", means the position reached the first
        // minute; up to about 10 seconds are allowed.
        assertTrue("seek moves the shown position", waitFor(() -> position.getText().toString().startsWith("01:"), 100));
    }

    @SuppressWarnings("unchecked")
    private static Set<TimeBar.OnScrubListener> scrubListeners(DefaultTimeBar timeBar) {
        try {
            Field field = DefaultTimeBar.class.getDeclaredField("listeners");
            field.setAccessible(true);
            return (Set<TimeBar.OnScrubListener>) field.get(timeBar);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void screenshotAndRecordingLeadToTheMediaTabAndFullScreenSwapsMenus() {
        PlaybackTimeActivity activity = startForAlarm();
        assertTrue(waitFor(() -> activity.findViewById(R.id.exo_pause).getVisibility() == View.VISIBLE, 150));

        activity.findViewById(R.id.screenshot).performClick();
        // The screenshot counts as taken once the media result window becomes visible.
        assertTrue(waitFor(() -> activity.findViewById(R.id.media_result_window2).getVisibility() == View.VISIBLE, 50));
        activity.findViewById(R.id.record).performClick();
        assertTrue("recording", waitFor(() -> (player(activity).getPlayState() & 0x40) > 0, 50));
        // The record timer is looked up under the parent of the full_screen button rather than
        // from the activity root.
        View timer = ((View) activity.findViewById(R.id.full_screen).getParent()).findViewById(R.id.record_time_layout);
        assertTrue("the record timer shows", waitFor(() -> timer.getVisibility() == View.VISIBLE, 50));
        // After about three more seconds the recording bit must still be set, so recording does
        // not end on its own within that time.
        waitFor(() -> false, 30);
        assertTrue("the recording runs on until stopped", (player(activity).getPlayState() & 0x40) > 0);
        activity.findViewById(R.id.record).performClick();
        TextView result = activity.findViewById(R.id.record_or_screenshot2);
        // The second record click stops recording; the result text must then read the
        // record_file_saved string.
        assertTrue("the saved recording is shown", waitFor(() -> result.getText().toString().equals(activity.getString(R.string.record_file_saved)), 50));
        activity.findViewById(R.id.to_details2).performClick();
        // The to_details2 link must start HomeActivity with tab_index_k set to 2.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(2, home.getIntExtra("tab_index_k", -1));

        // The full_screen click only requests landscape; the test then delivers a landscape
        // configuration itself through configurationChange and, after that, expects landscape_menu
        // to be visible.
        activity.findViewById(R.id.full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertTrue(waitFor(() -> activity.findViewById(R.id.landscape_menu).getVisibility() == View.VISIBLE, 10));
    }
}
