/*
 * Exercises the playback page against the devices of the home list. openPlayback opens a device's
 * live page through LiveTestUtil.openLive, taps its playback button, builds a PlayerActivity from
 * the intent that tap started, and waits until the playback player has bit 4. Both controllers are
 * kept so that tearDown can close the two pages. The other helpers read the timelines' private
 * regions, collect progress broadcasts, send touches, and poll with a waitFor that advances the
 * main looper's clock 100 ms per try, so the page's delayed work runs as time passes.
 */
package com.taltator.ibpct.page.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.player.PlayerIml;
import com.taltator.ibpct.player.PlayerManager;
import com.taltator.ibpct.view.timebar.TimerShaftBar;
import com.taltator.ibpct.view.timebar.TimerShaftRegionItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * The playback page's jobs, opened the way the app opens it: home list, the camera's live page,
 * its playback button; against the simulated devices.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackPageTest {
    /**
     * The live page that stays open under the playback page.
     */
    private ActivityController<PlayerActivity> live;
    private ActivityController<PlayerActivity> controller;

    @After
    public void tearDown() {
        // The playback page is closed before the live page, the reverse of the order they were
        // opened. The first LiveTestUtil.close also ends the home screen and clears its reference,
        // so the second call ends only the live page and waits again.
        if (controller != null) {
            LiveTestUtil.close(controller);
        }
        if (live != null) {
            LiveTestUtil.close(live);
        }
    }

    private PlayerActivity openPlayback(String deviceName) throws Exception {
        live = LiveTestUtil.openLive(deviceName);
        PlayerActivity liveActivity = live.get();
        liveActivity.findViewById(R.id.to_playback).performClick();
        // The live page opens playback by starting an activity; Robolectric records the intent,
        // and the test builds the page from it as the system would.
        Intent intent = waitFor(() -> shadowOf(liveActivity).getNextStartedActivity());
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        // Waits for bit 4 of the playback player's state, the same bit openLive waits for on the
        // live player.
        waitFor(() -> (playState() & 4) > 0);
        return controller.get();
    }

    static String playbackPlayType() {
        // Play types join the logged-in user id with ";2" for playback, beside ";1" in
        // LiveTestUtil.livePlayType, so the live and playback players sit under different keys in
        // PlayerManager.
        return Repository.getInstance().getCurrentLoginUserId() + ";2";
    }

    static PlayerIml player() {
        return PlayerManager.getInstance().queryPlayerIml(playbackPlayType(), 0);
    }

    static int playState() {
        // Returns 0 while no player is registered, so bit tests read as false during the wait.
        PlayerIml player = player();
        return player == null ? 0 : player.getPlayState();
    }

    @SuppressWarnings("unchecked")
    static List<TimerShaftRegionItem> regions(TimerShaftBar bar) throws Exception {
        // Reads the bar's private items list by reflection; field.get returns the list object
        // itself, so later calls see the regions the bar holds by then.
        Field field = TimerShaftBar.class.getDeclaredField("items");
        field.setAccessible(true);
        return (List<TimerShaftRegionItem>) field.get(bar);
    }

    @Test
    public void daysRecordingsAreOnBothTimelines() throws Exception {
        PlayerActivity activity = openPlayback(LiveTestUtil.CAMERA);
        TimerShaftBar portrait = activity.findViewById(R.id.portrait_time_bar);
        TimerShaftBar landscape = activity.findViewById(R.id.landscape_time_bar);
        // The video files arrive first and the regions follow, so the counts are compared only
        // after both are present.
        waitFor(() -> !player().getVideoFiles().isEmpty());
        waitFor(() -> {
            try {
                return !regions(portrait).isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // There must be one region per video file, and the same count on the portrait and
        // landscape bars.
        assertEquals(player().getVideoFiles().size(), regions(portrait).size());
        assertEquals(regions(portrait).size(), regions(landscape).size());
    }

    private static List<Long> progress() {
        // A copy-on-write list lets waitFor stream over the values while the receiver appends,
        // without a ConcurrentModificationException.
        List<Long> values = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Progress broadcasts that carry any other play type are ignored.
                if (playbackPlayType().equals(intent.getStringExtra("play_type_p"))) {
                    values.add(intent.getLongExtra("play_process_value", 0));
                }
            }
        }, new IntentFilter("com.hs.player.PROCESS_ACTION"));
        return values;
    }

    private static void touch(View view, int action, float x) {
        // The down time is now and y is the view's middle, so only x differs between calls, unlike
        // LiveTestUtil.touch, which uses time 0 and a given y.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Lets the player's threads and the page's delayed work run (the clock moves) until the value
     * is there.
     */
    static <T> T waitFor(Supplier<T> value) {
        // Up to 300 tries. Each try moves the looper clock 100 ms and sleeps 50 ms, so a wait
        // gives up after 30 s of page time and about 15 s of sleep.
        for (int i = 0; i < 300; i++) {
            // Idling before the check runs pending and delayed main-thread work, so state set by
            // posted tasks is visible to the check.
            idle(100);
            T result = value.get();
            // Boolean.FALSE counts as not ready, so boolean conditions and object lookups share
            // the same loop.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void draggingTheTimelineSeeksThere() throws Exception {
        PlayerActivity activity = openPlayback(LiveTestUtil.CAMERA);
        TimerShaftBar bar = activity.findViewById(R.id.portrait_time_bar);
        Calendar day = Calendar.getInstance();
        long now = day.getTimeInMillis();
        // Midnight today, the base for the offset. At 10:00 half the day so far is 5 h, so the
        // offset is 1 h; at 00:40 it is 20 min, which keeps the target within today and before
        // now.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Forward by an hour (or half of today so far), at zoom 1 the width shows 24 hours.
        long offset = Math.min(3600_000L, (now - day.getTimeInMillis()) / 2);
        // Converts time to pixels at 24 hours per bar width: on a 1080 px bar, 1 h is 1080 / 24 =
        // 45 px.
        float dx = offset * bar.getWidth() / (24 * 3600_000f);
        List<Long> values = progress();
        // The bar follows the played time once the first progress is in.
        waitFor(() -> !values.isEmpty());
        idle(100);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f);
        // Moving the finger left by dx from the centre is the drag that moves the shown time
        // forward by offset.
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f - dx);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f - dx);
        // One minute below midnight plus offset, so a progress value close to the dragged time is
        // enough.
        long target = day.getTimeInMillis() + offset - 60_000L;
        waitFor(() -> values.stream().anyMatch(v -> v >= target));
    }

    @Test
    public void pauseAndResume() throws Exception {
        PlayerActivity activity = openPlayback(LiveTestUtil.CAMERA);
        TextView playAction = activity.findViewById(R.id.play_action);
        waitFor(playAction::isEnabled);
        playAction.performClick();
        // A pause sets bit 0x100 and switches the button's top drawable to level 2; the second
        // click clears the bit and returns the drawable to level 1.
        waitFor(() -> (playState() & 0x100) > 0 && playAction.getCompoundDrawables()[1].getLevel() == 2);
        playAction.performClick();
        waitFor(() -> (playState() & 0x100) == 0 && playAction.getCompoundDrawables()[1].getLevel() == 1);
    }

    @Test
    public void chosenSpeedIsPlayedAndShown() throws Exception {
        PlayerActivity activity = openPlayback(LiveTestUtil.CAMERA);
        View rate = activity.findViewById(R.id.rate);
        waitFor(rate::isEnabled);
        rate.performClick();
        idle(100);
        // The rate dialog is looked up after 100 ms of idling, in the playback fragment's child
        // fragment manager under the tag select_rate.
        DialogFragment dialog = (DialogFragment) fragment(activity).getChildFragmentManager().findFragmentByTag("select_rate");
        ViewGroup rates = dialog.getView().findViewById(R.id.dialog_options);
        for (int i = 0; i < rates.getChildCount(); i++) {
            // Rows are matched by their text, so the 2x row is clicked wherever it sits in the
            // list.
            if ("2x".contentEquals(((TextView) rates.getChildAt(i)).getText())) {
                rates.getChildAt(i).performClick();
            }
        }
        // The landscape 2x item becomes activated even in portrait, the player's rate reads 2, and
        // the record button is disabled at this rate.
        waitFor(() -> activity.findViewById(R.id.landscape_speed_2).isActivated());
        assertEquals(2, player().getPlayData().getCurrentRate());
        assertFalse(activity.findViewById(R.id.record).isEnabled());
    }

    @Test
    public void pickedDateAndTimeIsPlayed() throws Exception {
        PlayerActivity activity = openPlayback(LiveTestUtil.RECORDER);
        Calendar today = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        // Two hours back, at minute 5. At 14:30 the target is 12:05 today; at 01:00 it is 23:05
        // yesterday, which can fall in the previous month.
        target.add(Calendar.HOUR_OF_DAY, -2);
        target.set(Calendar.MINUTE, 5);
        target.set(Calendar.SECOND, 0);
        target.set(Calendar.MILLISECOND, 0);
        List<Long> values = progress();
        activity.findViewById(R.id.current_play_time).performClick();
        idle(100);
        DialogFragment dialog = (DialogFragment) fragment(activity).getChildFragmentManager().findFragmentByTag("date_time_picker");
        View view = dialog.getView();
        // The recorder tells which days of the month hold recordings: today does.
        waitFor(() -> view.findViewById(R.id.calendar_days).findViewWithTag(today.get(Calendar.DAY_OF_MONTH)).isActivated());
        // The calendar is moved back only when the target lies in the previous month, which
        // happens on the first of the month before 02:00.
        if (target.get(Calendar.MONTH) != today.get(Calendar.MONTH)) {
            view.findViewById(R.id.calendar_last_month).performClick();
        }
        // Day cells are tagged with their day-of-month Integer, so findViewWithTag reaches the
        // target day.
        view.findViewById(R.id.calendar_days).findViewWithTag(target.get(Calendar.DAY_OF_MONTH)).performClick();
        ((NumberPicker) view.findViewById(R.id.hour_picker)).setValue(target.get(Calendar.HOUR_OF_DAY));
        ((NumberPicker) view.findViewById(R.id.min_picker)).setValue(5);
        view.findViewById(R.id.dialog_sure).performClick();
        long time = target.getTimeInMillis();
        // A progress value between one second before the target and five minutes after it shows
        // that the picked time is being played.
        waitFor(() -> values.stream().anyMatch(v -> v >= time - 1000 && v < time + 300_000L));
        TextView shown = activity.findViewById(R.id.current_play_time);
        // Formatting with Locale.US gives ASCII digits, and the check requires the hour followed
        // by ":0", for example "12:0" for 12:05.
        waitFor(() -> shown.getText().toString().contains(String.format(java.util.Locale.US, "%02d:0", target.get(Calendar.HOUR_OF_DAY))));
    }

    @Test
    public void recordTypeFilterSearchesThatType() throws Exception {
        PlayerActivity activity = openPlayback(LiveTestUtil.CAMERA);
        // The motion filter must change the label to the alert_push string, and every region the
        // search draws must be of the motion-detection type.
        activity.findViewById(R.id.playback_type_motion).performClick();
        TextView label = activity.findViewById(R.id.record_type);
        waitFor(() -> activity.getString(R.string.alert_push).contentEquals(label.getText()));
        TimerShaftBar bar = activity.findViewById(R.id.portrait_time_bar);
        // The camera's first motion clip of a day starts at 00:30.
        Calendar firstClip = Calendar.getInstance();
        firstClip.set(Calendar.HOUR_OF_DAY, 0);
        firstClip.set(Calendar.MINUTE, 31);
        // Before 00:31 today there may be no motion clip yet, so an empty timeline is accepted
        // then; after that time at least one region is required.
        boolean motionToday = System.currentTimeMillis() > firstClip.getTimeInMillis();
        waitFor(() -> {
            try {
                List<TimerShaftRegionItem> items = regions(bar);
                // allMatch is true on an empty list, so whether the timeline may be empty is
                // decided by the first clause alone.
                return (!items.isEmpty() || !motionToday) && items.stream().allMatch(i -> i.getFileType() == PlaybackFragment.MOTION_DETECTION);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(activity.findViewById(R.id.playback_type_motion).isActivated());
    }

    @Test
    public void zoomPanelSetsTheTimelineZoomAndHidesAgain() throws Exception {
        PlayerActivity activity = openPlayback(LiveTestUtil.CAMERA);
        activity.findViewById(R.id.time_bar_zoom_after).performClick();
        // 1.5 s of looper time lets the panel's showing complete before its visibility is read.
        idle(1500);
        View panel = activity.findViewById(R.id.time_bar_zoom);
        assertEquals(View.VISIBLE, panel.getVisibility());
        SeekBar seekBar = activity.findViewById(R.id.time_bar_zoom_seek);
        // Progress 3 sets the portrait bar's zoom to 3 at once.
        seekBar.setProgress(3);
        assertEquals(3, ((TimerShaftBar) activity.findViewById(R.id.portrait_time_bar)).getZoomValue());
        seekBar.setProgress(0);
        // Setting 0 reads back as 1, because the seek bar keeps 1 as its lowest progress.
        assertEquals(1, seekBar.getProgress());
        // After 7 s of looper time without a touch, the panel has hidden itself again.
        idle(7000);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void landscapeMenuShowsOnRotationAndHidesAfterFiveSeconds() throws Exception {
        PlayerActivity activity = openPlayback(LiveTestUtil.CAMERA);
        activity.findViewById(R.id.full_screen).performClick();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // After full_screen, the rotation is delivered through the controller so that the page
        // swaps its layouts.
        controller.configurationChange(landscape);
        View menu = activity.findViewById(R.id.landscape_layout);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.portrait_layout).getVisibility());
        // Six seconds of looper time go past the five seconds after which the menu hides.
        idle(6000);
        assertEquals(View.GONE, menu.getVisibility());
        // A tap on the page brings it back.
        View root = activity.findViewById(R.id.play_back_root_view);
        // A down and an up at x 10, at mid-height, make a single tap on the root view.
        touch(root, MotionEvent.ACTION_DOWN, 10);
        touch(root, MotionEvent.ACTION_UP, 10);
        idle(500);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // With the menu back, landscape_rate opens the landscape speed layout.
        activity.findViewById(R.id.landscape_rate).performClick();
        idle(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.landscape_speed_layout).getVisibility());
    }

    @Test
    public void liveButtonMovesTheScreensBackToLive() throws Exception {
        PlayerActivity activity = openPlayback(LiveTestUtil.CAMERA);
        activity.findViewById(R.id.live).performClick();
        // The live button starts a PlayerActivity in MODE_LIVE and then finishes the playback
        // page.
        Intent intent = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PlayerActivity.MODE_LIVE, intent.getIntExtra("play_mode_k", 0));
        waitFor(activity::isFinishing);
        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        // The playerDao rows show the move: the live row at position 0 carries the camera's name,
        // and no playback row remains.
        assertEquals(LiveTestUtil.CAMERA, appDatabase.playerDao().query(LiveTestUtil.livePlayType(), 0).getTitle());
        assertNull(appDatabase.playerDao().query(playbackPlayType(), 0));
    }

    static PlaybackFragment fragment(PlayerActivity activity) {
        // Playback uses the same player_content container as live, which here holds a
        // PlaybackFragment.
        return (PlaybackFragment) activity.getSupportFragmentManager().findFragmentById(R.id.player_content);
    }
}
