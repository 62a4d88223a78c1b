/*
 * Plays back a device's recorded video over a requested time range and keeps a progress bar, clock
 * texts and record/screenshot controls in sync with the player. The player reports state, progress
 * and saved recordings through local broadcasts, and the receiver feeds them into
 * onPlayerStateChange and playProcess. When playback starts, the recorded file list replaces the
 * default 130 s bar length with the summed file lengths, and a scrub maps a bar position back into
 * file time. initData stores a PlayerItem under the key userId + ";5", and onDestroy deletes rows
 * under that key again. playStatusCtrl, stateValue and the two start timestamps are the shared
 * state all of these paths read and reset.
 */
package com.taltator.ibpct.page.media.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.util.Util;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.page.base.BaseActivity;
import com.taltator.ibpct.page.home.HomeActivity;
import com.taltator.ibpct.player.HsPlayerView;
import com.taltator.ibpct.player.PlayerItem;
import com.taltator.ibpct.tools.KLog;
import com.taltator.ibpct.tools.ScreenOrientationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Activity that hosts an HsPlayerView for one device channel and drives it through the playback
 * controls and the player's broadcasts.
 */
public class PlaybackTimeActivity extends BaseActivity {

    /**
     * Intent extra keys read back in getIntentDateParams; start writes all of them except
     * DEVICE_MARK_KEY.
     */
    public static final String DEVICE_NAME_KEY = "dev_nk";
    public static final String DEVICE_MARK_KEY = "dev_mk";
    public static final String START_TIME_KEY = "start_tk";
    public static final String END_TIME_KEY = "end_tk";
    private static final String DEVICE_ID_KEY = "device_id_k";
    private static final String CHANNEL_KEY = "ch_k";
    private static final String ACCOUNT_KEY = "account_k";
    private static final String PASSWORD_KEY = "password_k";
    private static final String CAPABILITY_KEY = "capability_k";
    private static final String DEVICE_TYPE_IPC = "dev_type_k";
    private static final String EVENT_ID_KEY = "event_id_k";

    /**
     * Initial progress and duration labels; "02:10" matches the default DURATION of 130 s.
     */
    private static final String START_TIME_STR = "00:00";
    private static final String END_TIME_STR = "02:10";

    public String deviceName;
    private String deviceMark;
    private long startTime;
    private long endTime;

    private String deviceId;
    private int channel;
    private String account;
    private String password;


    private HsPlayerView hsMediaPlayerView;

    private View playStartView;
    private View playPauseView;
    private TextView progressTextView;
    private DefaultTimeBar defaultTimeBar;
    private TextView durationTextView;
    private StringBuilder formatBuilder;
    private Formatter formatter;
    /**
     * Bar length in ms. Starts at 130 000 and is replaced by the summed recorded file lengths in
     * playbackSearchRecordFiles, so every later position check uses the new value.
     */
    private long DURATION = 130 * 1000L;
    /**
     * Takes the screenshot off the UI thread and posts the result back through screenshotView,
     * because showMediaResult touches views.
     */
    private final View.OnClickListener screenshotListener = v -> {
        new Thread(() -> {
            File screenshot = hsMediaPlayerView.screenshot();
            PlaybackTimeActivity.this.screenshotView.post(() -> showMediaResult(screenshot, true));
        }).start();
    };
    /**
     * Calls record() on a worker thread; the record icon level and the timer follow bit 0x40 of
     * later state broadcasts, not this call.
     */
    private final View.OnClickListener recordListener = v -> {
        new Thread(() -> {
            hsMediaPlayerView.record();
        }).start();
    };
    private PlayStatusBroadcastReceiver playStatusBroadcastReceiver;
    private TextView recordTimeProgressContentTextView;
    private View recordTimeProgressLayout;
    /**
     * Ticks once a second while recording. It clears isRecordTimerRunning first and sets it again
     * only when isRecordTimerShouldRunnable is still true, so after dismissRecordTimeProgress the
     * next tick leaves the flag false and stops rescheduling.
     */
    private Runnable recordTimerRunnable = new Runnable() {
        @Override
        public void run() {
            isRecordTimerRunning = false;
            if (isRecordTimerShouldRunnable) {
                isRecordTimerRunning = true;
                // Elapsed time since the recording started, shown as hh:mm:ss through formatTime.
                long value = System.currentTimeMillis() - startRecordTimeProgress;
                recordTimeProgressContentTextView.setText(formatTime(value));
                recordTimeProgressContentTextView.postDelayed(this, 1000L);
            }
        }
    };
    private ImageView recordLandView;
    private View screenshotLandView;
    private View screenshotView;
    private ImageView recordView;
    private View mediaResultWindowView;
    private TextView recordOrScreenshotTextView;
    private ImageView mediaResultShowImageView;
    private View toDetailsView;
    private View dismissMediaResultWindowView;
    private View mediaResultWindowView2;
    private ImageView mediaResultShowImageView2;
    private TextView recordOrScreenshotTextView2;
    private View toDetailsView2;
    private View dismissMediaResultWindowView2;
    /**
     * True once playback is being driven here; progress updates, scrubbing and the pause toggle
     * only act while it is set, and every stop path clears it.
     */
    private boolean playStatusCtrl = false;
    /**
     * Smallest stream timestamp seen in progress broadcasts; 0 means none has arrived yet.
     */
    private long firstProcessTime = 0;
    /**
     * Wall-clock time of the first progress update, shifted back by the scrub position after a
     * seek; 0 means not started. startSystemTimeBak keeps the unshifted value.
     */
    private long startSystemTime = 0;
    private long startSystemTimeBak = 0;
    private boolean isRecordTimerShouldRunnable = false;
    private boolean isRecordTimerRunning = false;
    private long startRecordTimeProgress = 0;
    private long lastMediaResultShowTime = 0;
    private boolean isMediaResultShowing = false;
    private View portraitLayoutView;
    private View landscapeLayoutView;
    private boolean isPortrait = true;
    private boolean isSupportSeek = true;
    /**
     * Last state bit mask received from the player; 0 until the first state broadcast.
     */
    private int stateValue = 0;
    private String capability = "";

    /**
     * Earliest start and latest end over the recorded files; getFileTimeForPosition falls back on
     * them.
     */
    private long searchResultStartTime;
    private long searchResultEndTime;
    private List<TVideoFile> searchResultFiles;
    /**
     * Set by onPause so onResume restarts the orientation helper only after it was stopped.
     */
    private boolean isOrientationStopped = false;
    private View startPlayView;
    private String eventId = "";
    private boolean isIpc = false;

    /**
     * Launches the activity with the connection details, the search window and the device kind
     * packed as extras; onCreate finishes at once if startTime is 0.
     */
    public static void start(Context context, String deviceId, int channel, String account, String password, String capability, String name, long startTime, long endTime, boolean isIpc, String eventId) {
        Intent intent = new Intent(context, PlaybackTimeActivity.class);
        intent.putExtra(DEVICE_ID_KEY, deviceId);
        intent.putExtra(CHANNEL_KEY, channel);
        intent.putExtra(ACCOUNT_KEY, account);
        intent.putExtra(PASSWORD_KEY, password);
        intent.putExtra(DEVICE_NAME_KEY, name);
        intent.putExtra(START_TIME_KEY, startTime);
        intent.putExtra(END_TIME_KEY, endTime);
        intent.putExtra(CAPABILITY_KEY, capability);
        intent.putExtra(DEVICE_TYPE_IPC, isIpc);
        intent.putExtra(EVENT_ID_KEY, eventId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status colours are set before super.onCreate; the rest of the setup needs the content
        // view set at 167.
        setStatusColor(getColorIntByRes(R.color.black), getColorIntByRes(R.color.black));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_playback_time);
        getBaseRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getLeftBackView().setImageResource(R.mipmap.back_media);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getTitleContentTextView().setTextColor(ContextCompat.getColor(this, R.color.white));
        ((TextView) getCustomTitleView().findViewById(R.id.custom_title_left_back_text)).setTextColor(ContextCompat.getColor(this, R.color.white));
        hsMediaPlayerView = findViewById(R.id.playView);
        startPlayView = findViewById(R.id.to_play);
        playStartView = findViewById(R.id.exo_play);
        playPauseView = findViewById(R.id.exo_pause);

        progressTextView = findViewById(R.id.exo_position);
        defaultTimeBar = findViewById(R.id.exo_progress);
        defaultTimeBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {

            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {

            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                // A cancelled scrub leaves the player where it was.
                if (!canceled) {
                    if (playStatusCtrl) {
                        KLog.d("BITDOG_ skip satrtTime = %d,position = %d", searchResultStartTime, position);
                        // The bar position counts only file lengths and is mapped onto the files
                        // found by playbackSearchRecordFiles. It is applied only while
                        // playStatusCtrl is set.
                        long fileTime = getFileTimeForPosition(position);
                        // Example: two files 1000–5000 and 10000–12000 with position 5000 give
                        // file time 11000, see getFileTimeForPosition.
                        hsMediaPlayerView.seek(fileTime);
                        // Shifts the wall-clock base so playProcess's elapsed-time comparison
                        // moves with the seek; with startSystemTimeBak T and position 30000 the
                        // base becomes T - 30000, which adds 30 s to wallClockElapsed.
                        startSystemTime = startSystemTimeBak - position;
                    }
                }
            }
        });

        durationTextView = findViewById(R.id.exo_duration);
        playStartView.setVisibility(View.VISIBLE);
        playPauseView.setVisibility(View.GONE);
        progressTextView.setText(START_TIME_STR);
        defaultTimeBar.setDuration(DURATION);
        defaultTimeBar.setPosition(0);
        durationTextView.setText(END_TIME_STR);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        // The bar stays disabled until initData enables it after the intent has been read.
        defaultTimeBar.setEnabled(false);
        hsMediaPlayerView.setOnPlayerCenterButtonClickListener(new HsPlayerView.OnPlayerCenterButtonClickListener() {
            @Override
            public void onClick() {
                hsMediaPlayerView.playOrCloseSingScreen();
            }
        });
        playStatusBroadcastReceiver = new PlayStatusBroadcastReceiver();
        // One receiver handles state, error, recording and progress broadcasts from the player; it
        // is unregistered in onDestroy.
        IntentFilter recordIntentFilter = new IntentFilter("com.hs.player.STATE_ACTION");
        recordIntentFilter.addAction("com.hs.player.ERROR_ACTION");
        recordIntentFilter.addAction("com.hs.player.RECORD_ACTION");
        recordIntentFilter.addAction("com.hs.player.PROCESS_ACTION");
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(playStatusBroadcastReceiver, recordIntentFilter);
        // startTime of 0 is the missing-extra default, so the activity closes without building the
        // player.
        getIntentDateParams(getIntent());
        if (startTime == 0) {
            finish();
            return;
        }
        getCustomTitleView().setTitleContent(deviceName);
        // initPlayer, setStatusView and initData run in this order; setStatusView finds the record
        // views that onPlayerStateChange later updates.
        initPlayer();
        setStatusView();
        initData();
        ScreenOrientationUtil.getInstance().start(this);
    }

    /**
     * Copies every extra into fields; missing longs and ints default to 0, and a missing
     * capability becomes "" so later string use needs no null check.
     */
    public void getIntentDateParams(Intent intent) {
        deviceName = intent.getStringExtra(DEVICE_NAME_KEY);
        deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        startTime = intent.getLongExtra(START_TIME_KEY, 0);
        endTime = intent.getLongExtra(END_TIME_KEY, 0);
        deviceId = intent.getStringExtra(DEVICE_ID_KEY);
        channel = intent.getIntExtra(CHANNEL_KEY, 0);
        account = intent.getStringExtra(ACCOUNT_KEY);
        password = intent.getStringExtra(PASSWORD_KEY);
        capability = intent.getStringExtra(CAPABILITY_KEY);
        isIpc = intent.getBooleanExtra(DEVICE_TYPE_IPC, false);
        eventId = intent.getStringExtra(EVENT_ID_KEY);
        if (capability == null) {
            capability = "";
        }
    }


    /**
     * Wires the three play controls. The two start buttons share one rule: with no state yet or a
     * stopped stream (bits 1 or 8) they ask the player to open the stream; otherwise they toggle
     * pause.
     */
    private void initPlayer() {
        startPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stateValue 0 means no state broadcast has arrived, so opening the stream comes
                // before any pause toggle.
                if (stateValue == 0 || (stateValue & 1) > 0 || (stateValue & 8) > 0) {
                    hsMediaPlayerView.playOrCloseSingScreen();
                    return;
                }
                if (playStatusCtrl) {
                    hsMediaPlayerView.playPause();
                } else {
                    // When playback is not yet driven here, a loading indicator shows for 1 s
                    // before the flag is set and playPause is sent.
                    showLoading();
                    v.postDelayed(() -> {
                        dismissLoading();
                        playStatusCtrl = true;
                        hsMediaPlayerView.playPause();
                    }, 1000L);
                }
            }
        });
        playStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateValue == 0 || (stateValue & 1) > 0 || (stateValue & 8) > 0) {
                    hsMediaPlayerView.playOrCloseSingScreen();
                    return;
                }
                if (playStatusCtrl) {
                    hsMediaPlayerView.playPause();
                } else {
                    showLoading();
                    v.postDelayed(() -> {
                        dismissLoading();
                        playStatusCtrl = true;
                        hsMediaPlayerView.playPause();
                    }, 1000L);
                }
            }
        });
        playPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause button only toggles; which of the buttons is visible is decided by
                // onPlayerStateChange from bit 0x100.
                hsMediaPlayerView.playPause();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    // state is a bit mask: 1 and 8 mean the stream stopped, 4 playing, 0x40 recording, 0x100 paused
    private void onPlayerStateChange(int state) {
        int beforeState = stateValue;
        stateValue = state;
        // Sound is switched on only on the edge where bit 4 first appears, so repeated playing
        // states do not call volume again.
        if ((state & 4) > 0 && (beforeState & 4) == 0) {
            hsMediaPlayerView.volume(true);
        }
        // State 0 resets every control, the timestamps and the record UI and returns, so none of
        // the playing logic below runs.
        if (state == 0) {
            playStatusCtrl = false;
            startSystemTime = 0;
            startSystemTimeBak = 0;
            startPlayView.setVisibility(View.GONE);
            playStartView.setVisibility(View.VISIBLE);
            playPauseView.setVisibility(View.GONE);
            progressTextView.setText(START_TIME_STR);
            defaultTimeBar.setDuration(DURATION);
            defaultTimeBar.setPosition(0);
            if (!shouldShowRealTime()) {
                durationTextView.setText(END_TIME_STR);
            }
            dismissRecordTimeProgress();
            recordView.setImageLevel(1);
            recordView.setEnabled(true);
            recordLandView.setImageLevel(1);
            recordLandView.setEnabled(true);
            return;
        } else if ((state & 1) > 0 || (state & 8) > 0) {
            startPlayView.setVisibility(View.GONE);
            playStartView.setVisibility(View.VISIBLE);
            playPauseView.setVisibility(View.GONE);
            progressTextView.setText(START_TIME_STR);
            defaultTimeBar.setDuration(DURATION);
            defaultTimeBar.setPosition(0);
            if (!shouldShowRealTime()) {
                durationTextView.setText(END_TIME_STR);
            }
            playStatusCtrl = false;
            startSystemTime = 0;
            startSystemTimeBak = 0;
            dismissRecordTimeProgress();
            recordView.setImageLevel(1);
            recordView.setEnabled(true);
            recordLandView.setImageLevel(1);
            recordLandView.setEnabled(true);
        }

        // Runs while bit 2 is clear and bit 4 is set. The recorded file list is fetched only on
        // the transition into playing, so the bar length is recomputed once per start.
        if ((state & 2) <= 0 && (state & 4) > 0) {
            if ((beforeState & 4) == 0) {
                if (hsMediaPlayerView.getCurrentPlayer() != null) {
                    List<TVideoFile> videoFiles = hsMediaPlayerView.getCurrentPlayer().getVideoFiles();
                    playbackSearchRecordFiles(videoFiles);
                }
            }


            startPlayView.setVisibility(View.GONE);
            playStartView.setVisibility(View.GONE);
            playPauseView.setVisibility(View.VISIBLE);
            playStatusCtrl = true;
            // Bit 0x100 chooses which controls show: both start buttons while paused, the pause
            // button otherwise.
            if (((state & 0x100) > 0)) {
                startPlayView.setVisibility(View.VISIBLE);
                playStartView.setVisibility(View.VISIBLE);
                playPauseView.setVisibility(View.GONE);
            }
            if (((state & 0x100) == 0)) {
                startPlayView.setVisibility(View.GONE);
                playStartView.setVisibility(View.GONE);
                playPauseView.setVisibility(View.VISIBLE);
            }
            // Bit 0x40 marks recording: the icons switch to level 2 and the timer starts if it is
            // not already meant to run, so repeated recording states do not restart the count.
            if (((state & 0x40) > 0)) {
                recordView.setImageLevel(2);
                recordView.setEnabled(true);
                recordLandView.setImageLevel(2);
                recordLandView.setEnabled(true);
                if (!isRecordTimerShouldRunnable) {
                    showRecordTimeProgress(System.currentTimeMillis());
                }
            }
            if (((state & 0x40) == 0)) {
                recordView.setImageLevel(1);
                recordView.setEnabled(true);
                recordLandView.setImageLevel(1);
                recordLandView.setEnabled(true);
                dismissRecordTimeProgress();
            }
        }
    }

    /**
     * Sorts a copy of the files by start time for getFileTimeForPosition and sums their lengths as
     * the new bar duration. An empty or null list keeps the current DURATION and only fills the
     * buffered bar.
     */
    private void playbackSearchRecordFiles(List<TVideoFile> playList) {
        if (playList == null || playList.isEmpty()) {
            defaultTimeBar.setBufferedPosition(DURATION);
            return;
        }
        searchResultFiles = new ArrayList<>(playList);
        Collections.sort(searchResultFiles, (a, b) -> Long.compare(a.getStartTime(), b.getStartTime()));
        // Both bounds restart at 0, which the loop treats as "unset"; a file starting at time 0
        // would be replaced by the next file's start.
        searchResultStartTime = 0;
        searchResultEndTime = 0;
        long result = 0;
        for (TVideoFile item : playList) {
            // shouldShowRealTime returns true here, so each file's end minus start is always
            // added. Files 1000–5000 and 10000–12000 give 6000, not the 11000 span.
            if (shouldShowRealTime()) {
                long duration = item.getEndTime() - item.getStartTime();
                result += duration;
            }
            if (searchResultStartTime == 0) {
                searchResultStartTime = item.getStartTime();
            } else {
                searchResultStartTime = Math.min(searchResultStartTime, item.getStartTime());
            }
            if (searchResultEndTime == 0) {
                searchResultEndTime = item.getEndTime();
            } else {
                searchResultEndTime = Math.max(searchResultEndTime, item.getEndTime());
            }
        }
        // A total of 0, for example files with equal start and end, leaves the previous DURATION
        // in place.
        if (result > 0) {
            DURATION = result;
            defaultTimeBar.setDuration(DURATION);
            defaultTimeBar.setBufferedPosition(DURATION);
            durationTextView.setText(Util.getStringForTime(formatBuilder, formatter, DURATION));
        } else {
            defaultTimeBar.setBufferedPosition(DURATION);
        }
    }

    /**
     * Walks the sorted files, taking away each file's length from the bar position until the
     * position falls inside one file, and returns that file's start plus the rest. Positions past
     * the total length return searchResultEndTime; with no file list the position is added to
     * searchResultStartTime.
     */
    private long getFileTimeForPosition(long position) {
        if (searchResultFiles == null || searchResultFiles.isEmpty()) {
            return searchResultStartTime + position;
        }
        long remaining = position;
        for (TVideoFile item : searchResultFiles) {
            long length = item.getEndTime() - item.getStartTime();
            if (remaining < length) {
                return item.getStartTime() + remaining;
            }
            remaining -= length;
        }
        return searchResultEndTime;
    }

    /**
     * Handles one progress broadcast, where value is a stream timestamp in ms. The first call
     * stores the wall-clock start, and firstProcessTime keeps the smallest value seen as the
     * stream origin.
     */
    private void playProcess(long value) {
        if (startSystemTime == 0) {
            startSystemTimeBak = startSystemTime = System.currentTimeMillis();
        }
        if (firstProcessTime == 0) {
            firstProcessTime = value;
        } else {
            firstProcessTime = Math.min(firstProcessTime, value);
        }
        KLog.d("debug msg play start = %d , current = %d,firstProcessTime = %d", searchResultStartTime, value, firstProcessTime);
        if (playStatusCtrl) {
            // The shown position is the smaller of stream time and wall-clock time since the
            // start, so a burst of stream timestamps cannot move the bar ahead of real elapsed
            // time. Example: stream elapsed 9000 and wall clock 8200 show 8200.
            long streamElapsed = Math.abs(value - firstProcessTime);
            long wallClockElapsed = Math.abs(System.currentTimeMillis() - startSystemTime);
            long currentValue = Math.min(streamElapsed, wallClockElapsed);
            KLog.d("debug msg play start firstProcessTime = %d , current = %d,DURATION = %d,value = %d", firstProcessTime, value, DURATION, currentValue);
            defaultTimeBar.setPosition(currentValue);
            progressTextView.setText(Util.getStringForTime(formatBuilder, formatter, currentValue));
            // Adding 500 before dividing rounds to the nearest second. With DURATION 130000,
            // durationSeconds is 130 and durationMinutes is 2, so the threshold below is (2 + 1) * 4 = 12
            // seconds.
            long totalSeconds = (currentValue + 500) / 1000;
            long durationSeconds = (DURATION + 500) / 1000;
            long durationMinutes = ((durationSeconds / 60) % 60);
            KLog.d("debug totalSeconds totalSeconds = %d , totalSeconds2 = %d", totalSeconds, durationSeconds);
            // While a recording is running it is ended within the threshold of the end. With
            // DURATION 130000 and currentValue 118600, totalSeconds is 119 and 130 - 119 = 11 ≤
            // 12, so the timer is dismissed and record() is called.
            if (isRecordTimerRunning) {
                long secondsFromEnd = Math.abs(totalSeconds - durationSeconds);
                if (secondsFromEnd <= (durationMinutes + 1) * 4) {
                    dismissRecordTimeProgress();
                    hsMediaPlayerView.record();
                }
            }
            // Reaching the bar length stops the player and resets the timestamps and flag, so the
            // next progress update starts a fresh wall-clock base.
            if (currentValue >= DURATION) {
                startSystemTime = 0;
                startSystemTimeBak = 0;
                playStatusCtrl = false;
                hsMediaPlayerView.stop();
                defaultTimeBar.setPosition(0);
            }
        }

    }

    /**
     * Builds the PlayerItem for slot 0 with the search window and play type userId + ";5", then
     * replaces any stored rows for that play type in one transaction on a worker thread. Setting
     * playStatusCtrl here lets the first progress broadcasts move the bar.
     */
    private void initData() {
        if (defaultTimeBar != null) {
            defaultTimeBar.setEnabled(true);
        }
        KLog.d("playback debug msg bind event_id = " + eventId);
        PlayerItem playerItem = new PlayerItem();
        playerItem.setDeviceId(deviceId);
        playerItem.setChannel(channel);
        playerItem.setAccount(account);
        playerItem.setPassword(password);
        playerItem.setPosition(0);
        // Device type 1 is used for isIpc and 3 otherwise.
        playerItem.setDeviceType(isIpc ? 1 : 3);
        playerItem.setEventId(eventId);
        // getToDeviceTime returns its argument unchanged, so the intent times are passed as they
        // are.
        playerItem.setSearchStartTime(getToDeviceTime(startTime));
        playerItem.setSearchEndTime(getToDeviceTime(endTime));
        playerItem.setSource(1);
        playerItem.setTitle(deviceName);
        String playType = Repository.getInstance().getCurrentLoginUserId() + ";5";
        playerItem.setPlayType(playType);
        playerItem.setUserId(Repository.getInstance().getCurrentLoginUserId());
        playStatusCtrl = true;
        new Thread(() -> {
            AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
            appDatabase.runInTransaction(() -> {
                // 先删除
                appDatabase.playerDao().clearAll(playType);
                // 后插入
                appDatabase.playerDao().insert(playerItem);
            });
        }).start();
    }


    /**
     * Finds the portrait and landscape control sets and the two result windows. Views without the
     * 2 suffix are used in landscape and the 2 views in portrait, and both share the same
     * screenshot and record listeners.
     */
    private void setStatusView() {
        portraitLayoutView = findViewById(R.id.portrait_menu);
        landscapeLayoutView = findViewById(R.id.landscape_menu);
        screenshotView = findViewById(R.id.screenshot);
        recordView = findViewById(R.id.record);
        screenshotLandView = findViewById(R.id.landscape_screenshot);
        recordLandView = findViewById(R.id.landscape_recording);
        recordTimeProgressLayout = findViewById(R.id.record_time_layout);
        recordTimeProgressContentTextView = findViewById(R.id.record_time_content);
        mediaResultWindowView = findViewById(R.id.media_result_window);
        mediaResultShowImageView = findViewById(R.id.media_icon);
        recordOrScreenshotTextView = findViewById(R.id.record_or_screenshot);
        toDetailsView = findViewById(R.id.to_details);
        dismissMediaResultWindowView = findViewById(R.id.delete_media_result_window);

        mediaResultWindowView2 = findViewById(R.id.media_result_window2);
        mediaResultShowImageView2 = findViewById(R.id.media_icon2);
        recordOrScreenshotTextView2 = findViewById(R.id.record_or_screenshot2);
        toDetailsView2 = findViewById(R.id.to_details2);
        dismissMediaResultWindowView2 = findViewById(R.id.delete_media_result_window2);


        screenshotLandView = findViewById(R.id.landscape_screenshot);
        recordLandView = findViewById(R.id.landscape_recording);
        findViewById(R.id.landscape_back).setOnClickListener(v -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        findViewById(R.id.back_portrait).setOnClickListener(v -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        // Both "details" links open HomeActivity with 2 and close this screen.
        toDetailsView.setOnClickListener(v -> {
            HomeActivity.start(PlaybackTimeActivity.this, 2);
            finish();
        });
        toDetailsView2.setOnClickListener(v -> {
            HomeActivity.start(PlaybackTimeActivity.this, 2);
            finish();
        });
        // Either dismiss button hides both result windows and clears isMediaResultShowing, so the
        // next result animates in again.
        dismissMediaResultWindowView.setOnClickListener(v -> {
            animationDismissView(mediaResultWindowView);
            animationDismissView(mediaResultWindowView2);
            isMediaResultShowing = false;
        });
        dismissMediaResultWindowView2.setOnClickListener(v -> {
            animationDismissView(mediaResultWindowView);
            animationDismissView(mediaResultWindowView2);
            isMediaResultShowing = false;
        });
        findViewById(R.id.full_screen).setOnClickListener(v -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        });
        screenshotView.setOnClickListener(screenshotListener);
        screenshotLandView.setOnClickListener(screenshotListener);
        recordView.setOnClickListener(recordListener);
        recordLandView.setOnClickListener(recordListener);
    }


    /**
     * Always updates the start time, but posts the ticking runnable only when it is not already
     * running, so a second call cannot add a second tick chain.
     */
    private void showRecordTimeProgress(long startTime) {
        startRecordTimeProgress = startTime;
        if (!isRecordTimerRunning) {
            isRecordTimerShouldRunnable = true;
            animationShowView(recordTimeProgressLayout);
            recordTimeProgressContentTextView.post(recordTimerRunnable);
        }
    }

    /**
     * Clearing both flags makes the pending tick stop. In landscape it also shows the time bar's
     * parent again, which the result window hides.
     */
    private void dismissRecordTimeProgress() {
        isRecordTimerShouldRunnable = false;
        isRecordTimerRunning = false;
        animationDismissView(recordTimeProgressLayout);
        if (!isPortrait) {
            ((View) defaultTimeBar.getParent()).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Chooses the result window for the current orientation; any exception from loading or
     * animating is only printed.
     */
    private void showMediaResult(File file, boolean isScreenshot) {
        try {
            if (isPortrait) {
                showMediaResultProtrait(file, isScreenshot);
            } else {
                showMediaResultLandscape(file, isScreenshot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every call refreshes lastMediaResultShowTime, image and text, but only the first call while
     * the window is hidden animates it in and schedules the auto-hide. The check reschedules for
     * the remaining time: shown at t=0 and again at t=2000, the check at t=3000 sees 1000 ms and
     * waits 2000 more, hiding at t=5000.
     */
    private void showMediaResultProtrait(File file, boolean isScreenshot) {
        lastMediaResultShowTime = System.currentTimeMillis();
        Glide.with(this).load(file).into(mediaResultShowImageView2);
        recordOrScreenshotTextView2.setText(isScreenshot ? R.string.screenshot_file_saved : R.string.record_file_saved);
        toDetailsView2.setTag(R.id.to_details, file);
        if (isMediaResultShowing) {
            return;
        }
        if (!isPortrait) {
            ((View) defaultTimeBar.getParent()).setVisibility(View.GONE);
        }
        animationShowView(mediaResultWindowView2);
        isMediaResultShowing = true;
        mediaResultWindowView2.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - lastMediaResultShowTime >= 3000) {
                    animationDismissView(mediaResultWindowView2);
                    isMediaResultShowing = false;
                    if (!isPortrait) {
                        ((View) defaultTimeBar.getParent()).setVisibility(View.VISIBLE);
                    }
                } else if (isMediaResultShowing) {
                    // Stops rescheduling once a dismiss button has cleared isMediaResultShowing.
                    mediaResultWindowView2.postDelayed(this, 3000 - (System.currentTimeMillis() - lastMediaResultShowTime));
                }
            }
        }, 3000);
    }

    /**
     * Same timing as showMediaResultProtrait, using the landscape window.
     */
    private void showMediaResultLandscape(File file, boolean isScreenshot) {
        lastMediaResultShowTime = System.currentTimeMillis();
        Glide.with(this).load(file).into(mediaResultShowImageView);
        recordOrScreenshotTextView.setText(isScreenshot ? R.string.screenshot_file_saved : R.string.record_file_saved);
        toDetailsView.setTag(R.id.to_details, file);
        if (isMediaResultShowing) {
            return;
        }
        if (!isPortrait) {
            ((View) defaultTimeBar.getParent()).setVisibility(View.GONE);
        }
        animationShowView(mediaResultWindowView);
        isMediaResultShowing = true;
        mediaResultWindowView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - lastMediaResultShowTime >= 3000) {
                    animationDismissView(mediaResultWindowView);
                    isMediaResultShowing = false;
                    if (!isPortrait) {
                        ((View) defaultTimeBar.getParent()).setVisibility(View.VISIBLE);
                    }
                } else if (isMediaResultShowing) {
                    mediaResultWindowView.postDelayed(this, 3000 - (System.currentTimeMillis() - lastMediaResultShowTime));
                }
            }
        }, 3000);
    }


    /**
     * Splits ms into whole hours, minutes and seconds, each padded to two digits; 3725000 ms gives
     * "01:02:05". Hours are not capped, so 100 hours or more give three digits.
     */
    private String formatTime(long time) {
        long hours = TimeUnit.MILLISECONDS.toHours(time);
        time -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(time);
        time -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(time);
        StringBuilder sb = new StringBuilder();
        if (hours < 10) {
            sb.append(0);
        }
        sb.append(hours).append(":");

        if (minutes < 10) {
            sb.append(0);
        }
        sb.append(minutes).append(":");

        if (seconds < 10) {
            sb.append(0);
        }
        sb.append(seconds);
        return sb.toString();
    }

    /**
     * Moves a local time in ms to UTC by taking away the zone offset; with an offset of 3600 s, 3
     * 600 000 ms is taken away.
     */
    public static long getZeroZoneTime(long start) {
        return start - getTimeZoneOffset() * 1000L;
    }

    // Local zone offset including daylight saving, in seconds
    public static int getTimeZoneOffset() {
        // ZONE_OFFSET and DST_OFFSET are in ms, so dividing their sum by 1000 gives seconds.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        return (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000;
    }


    /**
     * Accepts only broadcasts whose play_type_p equals the view's play type and whose
     * play_position is 0 (also the default when missing), then sends each action to its handler.
     */
    class PlayStatusBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int position = intent.getIntExtra("play_position", 0);
            String value = intent.getStringExtra("play_type_p");
            if (!TextUtils.equals(value, hsMediaPlayerView.getPlayType())) {
                return;
            }
            KLog.d("PlaybackTime debug live rec position = " + position);
            if (position != 0) {
                return;
            }
            if ("com.hs.player.STATE_ACTION".equals(action)) {
                int playState = intent.getIntExtra("play_state_value", 0);
                onPlayerStateChange(playState);
            } else if ("com.hs.player.PROCESS_ACTION".equals(action)) {
                // A progress broadcast without a value uses the current time.
                long playProcess = intent.getLongExtra("play_process_value", System.currentTimeMillis());
                playProcess(playProcess);
            } else if ("com.hs.player.ERROR_ACTION".equals(action)) {
                intent.getIntExtra("play_error_value", 0);
            } else if ("com.hs.player.RECORD_ACTION".equals(action)) {
                // Only a non-empty recorded file path opens the result window, marked as a
                // recording rather than a screenshot.
                if (intent.hasExtra("play_record_file_value")) {
                    String fileValue = intent.getStringExtra("play_record_file_value");
                    if (!TextUtils.isEmpty(fileValue)) {
                        File file = new File(fileValue);
                        showMediaResult(file, false);
                    }
                }
            }

        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already started the helper, so it is restarted here only after onPause
        // stopped it.
        if (isOrientationStopped) {
            isOrientationStopped = false;
            ScreenOrientationUtil.getInstance().start(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenOrientationUtil.getInstance().stop();
        isOrientationStopped = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Going to portrait hides the landscape result window, shows the title and status bars and
        // gives the player a 3:2 ratio.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            showSystemUI();
            mediaResultWindowView.setVisibility(View.GONE);

            animationShowView(getBaseStatusView());
            animationShowView(getCustomTitleView());
            animationDismissView(landscapeLayoutView);
            animationShowView(portraitLayoutView);
            if (hsMediaPlayerView != null) {
                if (hsMediaPlayerView.getLayoutParams() != null) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) hsMediaPlayerView.getLayoutParams();
                    layoutParams.dimensionRatio = "3:2";
                    hsMediaPlayerView.setLayoutParams(layoutParams);
                }

            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Going to landscape hides the portrait result window and the bars, and drops the
            // ratio so the constraints size the player.
            isPortrait = false;
            hideSystemUI();

            mediaResultWindowView2.setVisibility(View.GONE);
            animationDismissView(getCustomTitleView());
            animationDismissView(getBaseStatusView());
            animationDismissView(portraitLayoutView);
            animationShowView(landscapeLayoutView);
            if (hsMediaPlayerView != null) {
                if (hsMediaPlayerView.getLayoutParams() != null) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) hsMediaPlayerView.getLayoutParams();
                    layoutParams.dimensionRatio = null;
                    hsMediaPlayerView.setLayoutParams(layoutParams);
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and removes the stored PlayerItem rows for userId + ";5" on a
        // worker thread, matching the rows initData wrote.
        super.onDestroy();
        if (playStatusBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(playStatusBroadcastReceiver);
        }
        new Thread(() -> {
            String userId = Repository.getInstance().getCurrentLoginUserId();
            String playType = userId + ";5";
            AppDatabaseIml.getInstance().getAppDatabase().playerDao().clearAll(playType);
        }).start();
    }

    public long getToDeviceTime(long startTime) {
        return startTime;
    }

    public boolean shouldShowRealTime() {
        return true;
    }


}
