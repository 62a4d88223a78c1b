/*
 * Opens PlayerTestActivity on a PlayerItem stored in the player table under play type "<user
 * id>;<n>", and checks it through the PlayerIml that PlayerManager holds for that type. The live
 * test waits for playing, a texture view in video_layout, stream reports with stream value 1, a
 * non-empty screenshot and a recorded MP4 file announced by broadcast. The playback test moves to
 * 10:05 of the day before and waits for that day's file list and a progress report near the chosen
 * time. listen collects local broadcasts; players are reset before each test and an opened
 * activity is destroyed after it.
 */
package com.taltator.ibpct.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlenia.lsplat.btv.player.ls.MyZoomTextureView;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A screen of the player view plays a device channel of the simulated devices
 * (stubs/data/devices.json) through PlayerManager, PlayerIml, the LS players, the device SDK
 * stand-in, FrameQueue, the local proxy and the ijkplayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HsPlayerViewTest {
    /**
     * Null until open runs, which is why tearDown checks it.
     */
    private ActivityController<PlayerTestActivity> controller;

    @Before
    public void setUp() {
        // Players of earlier tests would keep streaming the same device channels.
        PlayersReset.reset();
    }

    @After
    public void tearDown() {
        // The null check lets a test that fails before open end without a second error in
        // tearDown.
        if (controller != null) {
            controller.pause().stop().destroy();
            waitFor(() -> false, 5);
        }
    }

    /**
     * The intent carries only the play_type extra, so the item is stored first under play type
     * "<user id>;<playType>" and position 0, the same index player() queries. The device type is 1
     * for channel 1 and 3 for any other channel.
     */
    private HsPlayerView open(int playType, String deviceId, int channel, String password) {
        String userId = Repository.getInstance().getCurrentLoginUserId();
        PlayerItem item = new PlayerItem();
        item.setPlayType(userId + ";" + playType);
        item.setPosition(0);
        item.setDeviceId(deviceId);
        item.setChannel(channel);
        item.setAccount("admin");
        item.setPassword(password);
        item.setSource(1);
        item.setDeviceType(channel == 1 ? 1 : 3);
        item.setTitle(deviceId);
        AppDatabaseIml.getInstance().getAppDatabase().playerDao().insert(item);
        controller = Robolectric.buildActivity(PlayerTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerTestActivity.class).putExtra("play_type", playType)).setup();
        return controller.get().playerView;
    }

    /**
     * Each round advances the main looper by 100 ms, checks the condition, then sleeps 100 ms of
     * real time; it gives false on timeout or interrupt and leaves failing to the caller's
     * assertion.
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

    private static PlayerIml player(HsPlayerView view) {
        return PlayerManager.getInstance().queryPlayerIml(view.getPlayType(), 0);
    }

    /**
     * A missing player counts as not playing; otherwise bit 4 of the play state must be set.
     */
    private static boolean playing(HsPlayerView view) {
        PlayerIml player = player(view);
        return player != null && (player.getPlayState() & 4) > 0;
    }

    /**
     * Registers one receiver for all given actions with LocalBroadcastManager and collects every
     * intent. The CopyOnWriteArrayList lets the test stream over the list while new broadcasts are
     * still being added.
     */
    private static List<Intent> listen(String... actions) {
        List<Intent> received = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    @Test
    public void liveChannelPlaysInItsScreenAndLeavesScreenshotAndRecording() {
        // The stream listener is registered before open, so reports sent while the screen starts
        // are caught; the record listener is only needed later.
        List<Intent> streams = listen("com.hs.player.STREAM_ACTION");
        HsPlayerView view = open(1, "BV10000001", 1, "admin123");
        List<Intent> records = listen("com.hs.player.RECORD_ACTION");

        assertTrue("live screen reaches the playing state", waitFor(() -> playing(view), 150));
        ViewGroup videoLayout = view.findViewById(R.id.video_layout);
        assertTrue(waitFor(() -> videoLayout.getChildCount() == 1, 50));
        // The only child of video_layout must be the MyZoomTextureView that shows the video.
        assertTrue(videoLayout.getChildAt(0) instanceof MyZoomTextureView);
        assertEquals(View.GONE, view.findViewById(R.id.add_video_img).getVisibility());
        // the device's stream report (support and current stream) keeps the screen's stream
        // Players left by earlier tests broadcast too: only this screen's reports count.
        assertTrue(waitFor(() -> streams.stream().filter(i -> view.getPlayType().equals(i.getStringExtra("play_type_p"))).count() >= 2, 50));
        // Every stream report for this screen's play type must carry play_stream_value 1; reports
        // of other play types are skipped.
        for (Intent intent : streams) {
            if (!view.getPlayType().equals(intent.getStringExtra("play_type_p"))) {
                continue;
            }
            assertEquals(1, intent.getIntExtra("play_stream_value", -1));
        }

        // screenshot returns the file directly, and it must be non-empty.
        File screenshot = view.screenshot();
        assertNotNull(screenshot);
        assertTrue(screenshot.length() > 0);

        view.record();
        assertTrue(waitFor(() -> (player(view).getPlayState() & 0x40) > 0, 50));
        // About one more second of recording passes before the second record call stops it.
        waitFor(() -> false, 10);
        view.record();
        assertTrue(waitFor(() -> records.stream().anyMatch(i -> i.hasExtra("play_record_file_value")), 50));
        // The path comes from the first record broadcast carrying play_record_file_value; the file
        // must end with PlayerIml.MP4_FILE and be non-empty, and isRecording must be false after
        // stopping.
        File video = new File(records.stream().filter(i -> i.hasExtra("play_record_file_value")).findFirst().get()
                .getStringExtra("play_record_file_value"));
        assertTrue(video.getName().endsWith(PlayerIml.MP4_FILE));
        assertTrue(video.length() > 0);
        assertFalse(player(view).isRecording());
    }

    @Test
    public void playbackFindsTheDaysRecordingsAndPlaysFromTheChosenTime() {
        // Play type 2 on channel 2 of BV20000002 opens the playback screen for that channel.
        HsPlayerView view = open(2, "BV20000002", 2, "admin123");
        List<Intent> progress = listen("com.hs.player.PROCESS_ACTION");
        assertTrue(waitFor(() -> player(view) != null, 50));
        // The user picks another time once the day's playback runs.
        assertTrue(waitFor(() -> playing(view), 150));

        // The chosen time is the day before at 10:05:00.000; for example, if today is the 15th it
        // is the 14th at 10:05.
        Calendar chosen = Calendar.getInstance();
        chosen.add(Calendar.DAY_OF_MONTH, -1);
        chosen.set(Calendar.HOUR_OF_DAY, 10);
        chosen.set(Calendar.MINUTE, 5);
        chosen.set(Calendar.SECOND, 0);
        chosen.set(Calendar.MILLISECOND, 0);
        long time = chosen.getTimeInMillis();
        // Clearing just before the change drops the progress reports collected so far.
        progress.clear();
        view.changePlaybackTime(time);

        // Subtracting 10 hours 5 minutes (605 minutes, 36 300 000 ms) from the chosen time gives
        // midnight of that day, and each file must start within the 24 hours from there.
        long dayStart = time - (10 * 60 + 5) * 60_000L;
        // The session that ran before the change holds another day's list until the new search answers.
        assertTrue(waitFor(() -> {
            List<TVideoFile> files = player(view).getVideoFiles();
            return playing(view) && !files.isEmpty() && files.stream()
                    .allMatch(file -> file.getStartTime() >= dayStart && file.getStartTime() < dayStart + 24 * 3600_000L);
        }, 150));
        // Reports of the session that ran before the change may still arrive: wait for one from the chosen time.
        assertTrue(waitFor(() -> progress.stream().filter(i -> view.getPlayType().equals(i.getStringExtra("play_type_p")))
                .map(i -> i.getLongExtra("play_process_value", 0))
                .anyMatch(p -> p >= time - 1000 && p < time + 5 * 60_000L), 100));
    }
}
