/*
 * Wraps the platform media player for one video window, turns control broadcasts into player
 * actions, and broadcasts the player's state back. setDataSource has to run before any start call,
 * because it stores the device, sets its stream and playback flags, adds the player listeners and
 * registers the control receiver. Player callbacks write shared fields such as the playState bit
 * flags, stream support, record start time, playback files and time, and error codes. notifyReport
 * packs the subset picked by a bitmask into a local broadcast. Snapshots and recordings are
 * inserted into the media database on background threads and reported by path, and release
 * unregisters the receiver.
 */
package com.taltator.ibpct.player.old;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.btv.player.PlatformManager;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.btv.player.ls.LSLivePlayer;
import com.fenlenia.lsplat.btv.player.ls.LSPlaybackPlayer;
import com.fenlenia.lsplat.core.sapi.log.HSLog;
import com.fenlenia.lsplat.hsplayer.HSMediaPlayer;
import com.fenlenia.lsplat.hsplayer.IDevice;
import com.fenlenia.lsplat.hsplayer.IPlayer;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.mellaza.player.protocol.LSPrivateProtocolIml;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.MediaData;
import com.taltator.ibpct.player.HsDevice;
import com.taltator.ibpct.player.PlayerConfig;
import com.taltator.ibpct.tools.FileManager;
import com.taltator.ibpct.tools.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PlayerIml extends HSMediaPlayer {
    /**
     * Bits of the key mask passed to notifyReport; each set bit adds its own group of extras to
     * the report intent.
     */
    private static final int PLAYBACK_FILE_REPORT = 0x08;
    private static final int PLAYBACK_TIME_REPORT = 0x10;
    private static final int STATE_REPORT = 0x02;
    private static final int STREAM_REPORT = 0x04;
    private static final int ERROR_REPORT = 0x20;
    private static final int RECORD_TIME_REPORT = 0x40;
    private static final int RECORD_TYPE_REPORT = 0x80;
    private static final int RECORD_RATE_REPORT = 0x100;
    /**
     * All eight bits combined: 0x02+0x04+0x08+0x10+0x20+0x40+0x80+0x100 gives 0x1FE.
     */
    public static final int ALL_REPORT = STATE_REPORT | STREAM_REPORT | PLAYBACK_FILE_REPORT | PLAYBACK_TIME_REPORT
            | ERROR_REPORT | RECORD_TIME_REPORT | RECORD_TYPE_REPORT | RECORD_RATE_REPORT;
    /**
     * Extensions appended to a millisecond timestamp to name captures, so a recording started at
     * 1234 ms is saved as 1234.mp4.
     */
    public static final String MP4_FILE = ".mp4";
    public static final String IMG_FILE = ".jpeg";
    public static final String H264_FILE = ".h264";

    /**
     * Created once by initReceiver and set back to null in release; null means no receiver is
     * registered.
     */
    private PlayerCtrlReceiver playerCtrlReceiver = null;

    /**
     * Receives control broadcasts and drops any whose action, mark or target hash do not match
     * this player, then dispatches on ctrlCmd.
     */
    class PlayerCtrlReceiver extends BroadcastReceiver {
        /**
         * While true, every command except 12 is ignored; only command 12 sets or clears it.
         */
        private boolean shouldIntoDeadLineStatus = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            KLog.d("debug media PlayerIml onReceive action = %s", intent.getAction());
            if (!"com.play.ctrl.action".equals(intent.getAction())) {
                return;
            }
            if (!intent.hasExtra("ctrlMark")) {
                return;
            }
            // The group mark must equal this player's mark, so players created with different
            // marks never react to each other's commands.
            int mark = intent.getIntExtra("ctrlMark", 0);
            if (PlayerIml.this.mark != mark) {
                return;
            }
            // The target is compared with this player's hashCode(); extras that are missing read
            // as 0.
            int hsHashCode = intent.getIntExtra("ctrlHash", 0);
            int cmd = intent.getIntExtra("ctrlCmd", 0);
            int params = intent.getIntExtra("ctrlParams", 0);
            // these commands concern every player, the others only the player with the matching hash
            if (cmd != 5 && cmd != 12
                    && cmd != 11
                    && cmd != 6 && cmd != 7
                    && hsHashCode != PlayerIml.this.hashCode()) {
                return;
            }
            KLog.d("debug playerIml cmd = %d , shouldIntoDeadLineStatus = %s", cmd, shouldIntoDeadLineStatus);
            // Checked after the hash filter, so command 12 still gets through while every other
            // command is held back.
            if (shouldIntoDeadLineStatus && cmd != 12) {
                return;
            }
            // playState bits read here: 0x02 loading, 0x04 playing, 0x10 sound on, 0x20 talking,
            // 0x40 recording, 0x80 NVR call, and 0x100, which command 18 treats as paused.
            switch (cmd) {
                // Command 1 toggles recording, and only while the playing bit is set.
                case 1:
                    if ((playState & 0x04) > 0) {
                        if ((playState & 0x40) > 0) {
                            // The path is copied and the field emptied before stopRecord, so when
                            // the state listener sees the recording bit fall, saveVideo finds an
                            // empty path and does not insert a second row.
                            String recordFile = recordFilePath;
                            recordFilePath = "";
                            MediaData media = new MediaData();
                            media.setUserId(Repository.getInstance().getCurrentLoginUserId());
                            media.setChannel(getDevice().hsPlayerDeviceChannel());
                            media.setDeviceId(getDevice().hsPlayerDevicePlatformId());
                            media.setTime(System.currentTimeMillis());
                            media.setName(getDevice().getDeviceName());
                            media.setFilePath(recordFile);
                            media.setSource("local");
                            media.setMediaType(2);
                            // The insert runs on its own thread, and the report broadcast below
                            // does not wait for it.
                            new Thread(()-> AppDatabaseIml.getInstance().getAppDatabase().mediaDao().insert(media)).start();
                            stopRecord();
                            reportMediaFile(recordFile, false);
                            recordFilePath = "";
                        } else {
                            // Stamped here before recording starts; the state listener only fills
                            // startRecordTime when it is 0, so RECORD_TIME_REPORT carries this
                            // value.
                            startRecordTime = System.currentTimeMillis();
                            String path = getPath(getPlayMode(), false);
                            File video = new File(path, startRecordTime + MP4_FILE);
                            recordFilePath = video.getAbsolutePath();
                            startRecord(video);
                        }
                    }
                    break;
                // Command 2 saves a JPEG snapshot named after the current millisecond and stores
                // it as media type 1; recordings use type 2.
                case 2:
                    if ((playState & 0x04) > 0) {
                        String path = getPath(getPlayMode(), true);
                        long nowTime = System.currentTimeMillis();
                        File file = new File(path, nowTime + IMG_FILE);
                        takePhoto(file);
                        MediaData media = new MediaData();
                        media.setUserId(Repository.getInstance().getCurrentLoginUserId());
                        media.setName(getDevice().getDeviceName());
                        media.setFilePath(file.getAbsolutePath());
                        media.setMediaType(1);
                        media.setTime(nowTime);
                        media.setDeviceId(getDevice().hsPlayerDevicePlatformId());
                        media.setChannel(getDevice().hsPlayerDeviceChannel());
                        media.setSource("local");
                        new Thread(()-> AppDatabaseIml.getInstance().getAppDatabase().mediaDao().insert(media)).start();
                        reportMediaFile(file.getAbsolutePath(), true);
                    }
                    break;
                // Command 4 toggles between stop and start; playback restarts at
                // playbackStartPlayTime, and nothing happens before a device is set.
                case 4:
                    if (isPlayingOrLoading()) {
                        PlayerIml.this.stop();
                    } else {
                        if (iDevice == null) return;
                        if (playType == 2) {
                            PlayerIml.this.start(playbackStartPlayTime);
                        } else {
                            PlayerIml.this.start();
                        }
                    }
                    break;
                // Command 5 reaches every player with the mark. A pending dontStopPlayer flag is
                // consumed and the command skipped once. Players listed in ctrlHashArray start
                // when params is 1 and stop otherwise, all unlisted players stop, and the start or
                // stop runs on a new thread.
                case 5:
                    if (dontStopPlayer) {
                        dontStopPlayer = false;
                        return;
                    }
                    boolean isTarget = false;
                    if (intent.hasExtra("ctrlHashArray")) {
                        ArrayList<Integer> array = intent.getIntegerArrayListExtra("ctrlHashArray");
                        if (array != null && array.contains(PlayerIml.this.hashCode())) {
                            isTarget = true;
                        }
                    }
                    KLog.d("debug all play test isTarget = %s , params = %d , isPlayingOrLoading = %s , position = %d"
                            , isTarget, params, isPlayingOrLoading(), windowPosition);
                    if (isTarget) {
                        if (params == 1) {
                            if (!isPlayingOrLoading()) {
                                if (iDevice == null) return;
                                new Thread(()->{
                                    if(playType == 2) {
                                        PlayerIml.this.start(playbackStartPlayTime);
                                    } else {
                                        PlayerIml.this.start();
                                    }
                                }).start();
                            }
                        } else {
                            new Thread(()-> PlayerIml.this.stop()).start();
                        }
                    } else {
                        new Thread(()-> PlayerIml.this.stop()).start();
                    }
                    break;
                // Command 6 reaches every player, but only the target can open talk; each other
                // playing player closes its own talk.
                case 6:
                    /*
                     * params 1 -> open talking
                     * params 0 -> close talking
                     * */
                    if ((playState & 0x04) > 0) {
                        boolean isTalking = (playState & 0x20) > 0;
                        if (hsHashCode != PlayerIml.this.hashCode()) {
                            if (isTalking) {
                                stopTalk();
                            }
                        } else {
                            if (isTalking) {
                                if (params == 0) {
                                    stopTalk();
                                }
                            } else {
                                if (params == 1) {
                                    openTalk();
                                }
                            }
                        }
                    }
                    break;
                // Command 7 toggles sound on the target and switches sound off on every other
                // playing player with the mark.
                case 7:
                    if ((playState & 0x04) > 0) {
                        boolean isSoundOn = (playState & 0x10) > 0;
                        if (hsHashCode != PlayerIml.this.hashCode()) {
                            if (isSoundOn) {
                                switchSoundOff();
                            }
                        } else {
                            if (isSoundOn) {
                                switchSoundOff();
                            } else {
                                switchSoundOn();
                            }
                        }
                    }
                    break;
                // Command 9 switches stream. In playback it acts only on platform 1 for device
                // types other than 1 and 17, and restarts at playbackProcessTime to keep the
                // position. In live mode the switch is applied in place, with a full stop and
                // start on platform 1.
                case 9:
                    if (playType == 2) {
                        if (getDevice().hsPlayerDevicePlatform() == 1) {
                            int deviceType = getDevice().hsPlayerDeviceType();
                            if (deviceType != 1 && deviceType != 17) {
                                PlayerIml.this.stop();
                                currentStream = params;
                                iDevice.setStream(params);
                                switchStream(params);
                                PlayerIml.this.start(playbackProcessTime);
                            }
                        }
                    } else {
                        if ((playState & 0x04) > 0) {
                            currentStream = params;
                            iDevice.setStream(params);
                            switchStream(params);
                            if (getDevice().hsPlayerDevicePlatform() == 1) {
                                PlayerIml.this.stop();
                                PlayerIml.this.start();
                            }
                        }
                    }
                    break;
                // Command 10 asks the device for its attributes; the answer comes back later as a
                // deviceAttr broadcast from reportAttr.
                case 10:
                    if ((playState & 0x04) > 0) {
                        getDeviceAttrAndReport();
                    }
                    break;
                // Command 11 handles NVR calls, only for device type 3. The worker thread reads
                // the calling bit when it runs. Non-target players only hang up, and the target
                // opens on params 1 and closes otherwise.
                case 11:
                    if ((playState & 0x04) > 0 && iDevice != null && iDevice.hsPlayerDeviceType() == 3) {
                        new Thread(() -> {
                            boolean isCalling = (playState & 0x80) > 0;
                            if (hsHashCode != PlayerIml.this.hashCode()) {
                                if (isCalling) {
                                    stopNVRCall();
                                }
                                return;
                            }
                            if (params == 1) {
                                if (!isCalling) {
                                    openNVRCall();
                                }
                            } else {
                                if (isCalling) {
                                    stopNVRCall();
                                }
                            }
                        }).start();
                    }
                    break;
                // params 1 blocks later commands, and any other value lets them through again.
                case 12:
                    shouldIntoDeadLineStatus = params == 1;
                    KLog.d("debug shouldIntoDeadLineStatus = %s", shouldIntoDeadLineStatus);
                    break;
                // Command 13 seeks to the long extra; 0 is treated as no value and ignored.
                case 13:
                    if ((playState & 0x04) > 0) {
                        long seekTime = intent.getLongExtra("long_ctrlParams", 0);
                        if (seekTime == 0) return;
                        seek(seekTime);
                    }
                    break;
                // Command 14 moves playback to a new time and resets both the start and the
                // progress time to it. Platform 1 is stopped before restarting, and live players
                // ignore it.
                case 14:
                    long playbackPlayTime = intent.getLongExtra("long_ctrlParams", 0);
                    if (playbackPlayTime == 0) return;
                    if (iDevice == null) return;
                    if(playType == 2) {
                        playbackStartPlayTime = playbackPlayTime;
                        playbackProcessTime = playbackPlayTime;
                        if (getDevice().hsPlayerDevicePlatform() == 1) {
                            PlayerIml.this.stop();
                        }
                        PlayerIml.this.start(playbackStartPlayTime);
                    }
                    break;
                // Command 15 sets the playback file type on the device, then restarts playback
                // from playbackStartPlayTime.
                case 15:
                    if(playType == 2) {
                        iDevice.setPlayerPlaybackFileType(params);
                        if (getDevice().hsPlayerDevicePlatform() == 1) {
                            PlayerIml.this.stop();
                        }
                        PlayerIml.this.start(playbackStartPlayTime);
                    }
                    break;
                // Command 16 deletes the device's protocol session and starts again in the current
                // mode.
                case 16:
                    LSPrivateProtocolIml.hsPlayerDeleteSession(iDevice.hsPlayerDevicePlatformId());
                    if(playType == 2) {
                        PlayerIml.this.start(playbackStartPlayTime);
                    } else {
                        PlayerIml.this.start();
                    }
                    break;
                // Command 17 changes playback rate. Sound is muted when leaving rate 1 and
                // restored on return; for example, rate 1 to 4 with sound on stores true and
                // mutes, then 4 to 1 switches sound back on. A rate equal to currentRate is
                // ignored.
                case 17:
                    if(playType == 2) {
                        if ((playState & 0x04) > 0) {
                            if(params != currentRate) {
                                if(params != 1) {
                                    saveVolumeStatus = (playState & 0x10) > 0;
                                    if(saveVolumeStatus) {
                                        switchSoundOff();
                                    }
                                } else {
                                    if(saveVolumeStatus) {
                                        saveVolumeStatus = false;
                                        switchSoundOn();
                                    }
                                }
                                setRate(params);
                            }
                        }
                    }
                    break;
                // Command 18 resumes when bit 0x100 is set and sends a time report, and pauses
                // otherwise; it applies only to playback while playing.
                case 18:
                    if(playType == 2) {
                        if ((playState & 0x04) > 0) {
                            if((playState & 0x100) > 0) {
                                rePlay();
                                notifyReport(PLAYBACK_TIME_REPORT);
                            } else {
                                pause();
                            }
                        }
                    }
                    break;
                // Command 19 passes params to setVRMode with no state check.
                case 19:
                    setVRMode(params);
                    break;
                default:
                    break;
            }
        }

        /**
         * Images go to the media image directory and videos to the media video directory, both at
         * index 1.
         */
        private String getPath(int playMode, boolean isFile) {
            if (isFile) {
                return FileManager.getMediaImgDir(1);
            } else {
                return FileManager.getMediaVideoDir(1);
            }
        }
    }

    private int windowPosition = 0;

    /**
     * mark picks which control broadcasts this player takes, and defaultStream is applied later in
     * setDataSource. Playback time starts at today's local midnight; milliseconds are not zeroed.
     * The stored scaling config is read on a background thread: value 0 maps to scaling mode 1 and
     * any other value to 2, and with no stored config the player default stays.
     */
    public PlayerIml(int mark, boolean isVR, int defaultStream) {
        super();
        this.mark = mark;
        this.defaultStream = defaultStream;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        playbackStartPlayTime = calendar.getTimeInMillis();
        playbackProcessTime = playbackStartPlayTime;
        new Thread(() -> {
            PlayerConfig playerConfig = AppDatabaseIml.getInstance().getAppDatabase().playerConfigDao()
                    .query();
            if (playerConfig != null) {
                if (playerConfig.getVideoScalingMode() == 0) {
                    setVideoScalingMode(1);
                } else {
                    setVideoScalingMode(2);
                }
            }
        }).start();
    }

    /**
     * Group mark sent with every report and compared against ctrlMark in the receiver.
     */
    private int mark;
    private int defaultStream;
    private HsDevice iDevice;
    /**
     * Latest state bit flags from the player callback; the start value 1 equals the 0x01 bit that
     * the listener treats as a reset state.
     */
    private int playState = 1;
    /**
     * May carry a 0x10000 offset, which notifyReport removes before reporting.
     */
    private int currentStream = 1;
    /**
     * Stream support values from liveStreamInfo, set to 0 whenever the state has bit 0x01 or 0x08.
     */
    private int fluencySupport = 0;
    private int bdSupport = 0;
    private int hdSupport = 0;
    private int highPpdChSupport = 0;
    /**
     * 2 means playback and 3 means VR; any other value is live.
     */
    private int playType;
    /**
     * Filled by playbackSearchRecordFiles and cleared on reset states, start(long) and stop;
     * gettVideoFiles hands out this same list.
     */
    private final List<TVideoFile> tVideoFiles = new ArrayList<>();
    private int playError = 0;
    private int ctrlError = 0;
    /**
     * Absolute path of the recording in progress; empty or null means none, and saveVideo returns
     * early in that case.
     */
    private String recordFilePath;
    private long startRecordTime = 0;
    /**
     * Start time for playback restarts; playbackProcessTime follows progress callbacks and is the
     * time sent in PLAYBACK_TIME_REPORT.
     */
    private long playbackStartPlayTime;
    private long playbackProcessTime;
    /**
     * 1 is normal speed; start(long) and stop reset it.
     */
    private int currentRate = 1;
    /**
     * Set by setPlayStream and consumed at the next first rendered frame.
     */
    private boolean isNeedSwitchStream = false;

    /**
     * Stores the stream on the device and marks a switch as pending. Playback on platform 2 is
     * left unchanged. The pending switch is applied only by the first-frame listener, and there
     * only on platform 2 in live mode.
     */
    public void setPlayStream(int stream) {
        if (playType == 2) {
            if (getDevice().hsPlayerDevicePlatform() == 2) {
                return;
            }
        }
        iDevice.setStream(stream);
        isNeedSwitchStream = true;
    }

    /**
     * Builds the window's display attributes from the device hash, title, state and view; returns
     * null before a device is set.
     */
    PlayAttr getPlayAttr() {
        if (getDevice() != null) {
            PlayAttr playAttr = new PlayAttr(getDevice().hashCode());
            playAttr.setName(buildTitle());
            playAttr.setPlayState(playState);
            playAttr.setPlayView(getPlayView());
            return playAttr;
        }
        return null;
    }

    /**
     * The device must be an HsDevice, or the cast throws. The default stream is written first, and
     * then the stream the device reports is kept. The base player receives type 2 for playback and
     * 1 for both live and VR.
     */
    @Override
    public boolean setDataSource(IDevice iDevice, int playType) {
        this.iDevice = (HsDevice) iDevice;
        this.playType = playType;
        this.iDevice.setPlayerPlayStream(defaultStream);
        this.iDevice.setPlayback(playType == 2);
        this.iDevice.setVrPlayer(playType == 3);
        currentStream = iDevice.hsPlayerStream();
        initListener();
        initReceiver();
        return super.setDataSource(iDevice, playType == 2 ? 2 : 1);
    }

    /**
     * Adds the player callbacks that keep the shared fields current and send reports.
     */
    private void initListener() {
        addOnRenderedFirstFrameListener(new IPlayer.OnRenderedFirstFrameListener() {
            @Override
            public void onRenderedFirstFrame() {
                PlayerIml.this.notifyPlayStatusChanged();
                setDeviceTime();
                if(playType == 2) {
                    notifyReport(STREAM_REPORT);
                } else {
                    if(isNeedSwitchStream) {
                        isNeedSwitchStream = false;
                        if (getDevice().hsPlayerDevicePlatform() == 2) {
                            PlayerIml.this.switchStream(getDevice().hsPlayerStream());
                        }
                    }
                }
            }
        });
        addOnPlayerStateChangedListener(new IPlayer.OnPlayerStateChangedListener() {
            // Previous state, used to see the recording bit going from set to clear.
            private int lastState = 1;
            @Override
            public void onPlayerStateChange(int state) {
                playState = state;
                boolean reportAll = false;
                // Bits 0x01 and 0x08 mark a reset, so all per-session values return to 0 and the
                // file list is emptied; for example, state 0x01 clears the support flags, errors
                // and record time.
                if ((state & 0x01) > 0 || (state & 0x08) > 0) {
                    reportAll = true;
                    fluencySupport = 0;
                    bdSupport = 0;
                    hdSupport = 0;
                    highPpdChSupport = 0;
                    tVideoFiles.clear();
                    playError = 0;
                    ctrlError = 0;
                    startRecordTime = 0;
                }
                if ((state & 0x02) > 0 || (state & 0x04) > 0) {
                    reportAll = true;
                }
                // While recording, startRecordTime is stamped only if command 1 has not set it
                // already. Both branches set reportAll, so it is true after this step.
                if ((state & 0x40) > 0) {
                    reportAll = true;
                    if (startRecordTime == 0) {
                        startRecordTime = System.currentTimeMillis();
                    }
                    notifyReport(RECORD_TIME_REPORT);
                } else {
                    reportAll = true;
                }
                // A falling recording bit saves the clip through saveVideo(false), which covers
                // recordings that end without command 1; after command 1 the path is already empty
                // and nothing is saved twice.
                if((state & 0x40) == 0) {
                    startRecordTime = 0;
                    // recording has just ended
                    if((lastState & 0x40) > 0) {
                        saveVideo(false);
                    }
                    notifyPlayStatusChanged();
                } else {
                    if(reportAll) {
                        notifyPlayStatusChanged();
                    }
                }
                // Each state change sends a state report, then updates lastState, then sends a
                // file report.
                notifyReport(STATE_REPORT);
                lastState = state;
                notifyReport(PLAYBACK_FILE_REPORT);
            }
        });
        addOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void rate(int rate) {
                currentRate = rate;
                notifyReport(RECORD_RATE_REPORT);
            }

            @Override
            public void liveStreamInfo(int fluency, int bd, int hd, int px1080) {
                fluencySupport = fluency;
                bdSupport = bd;
                hdSupport = hd;
                highPpdChSupport = px1080;
                notifyReport(STREAM_REPORT);
            }

            @Override
            public void liveCurrentStreamInfo(int stream) {
                currentStream = stream;
                notifyReport(STREAM_REPORT);
            }

            @Override
            public void playbackSearchRecordFiles(List<TVideoFile> tVideoFileList) {
                tVideoFiles.clear();
                if (tVideoFileList != null) {
                    tVideoFiles.addAll(tVideoFileList);
                }
                notifyReport(PLAYBACK_FILE_REPORT);
            }

            @Override
            public void playbackProcess(long currentTime) {
                HSLog.d("playback Process currentTime = " + currentTime);
                playbackProcessTime = currentTime;
                notifyReport(PLAYBACK_TIME_REPORT);
            }
        });
        addOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(IPlayer mp, int error, int ctrlCode) {
                playError = error;
                ctrlError = ctrlCode;
                notifyReport(ERROR_REPORT);
                if(error != 0) {
                    new Thread(()-> PlayerIml.this.stop()).start();
                }
            }
        });
        addOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IPlayer mp) {
            }
        });
        addOnVideoSizeChangedListener(new IPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IPlayer mp, int width, int height) {
            }
        });
    }

    /**
     * Sets the device clock to the phone's local date and time, and only for devices with a
     * non-empty IP and a positive port. Calendar months start at 0, so January is sent as 1. The
     * reply is ignored and exceptions are only printed.
     */
    private void setDeviceTime() {
        if(iDevice == null) return;
        String ip = iDevice.hsPlayerDeviceIP();
        int port = iDevice.hsPlayerDevicePort();
        if (TextUtils.isEmpty(ip) || port <= 0) {
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            String deviceId = getDevice().hsPlayerDevicePlatformId();
            obj.put("cmd", "cmd_set_param");
            obj.put("device_id", deviceId);
            obj.put("channel_id", 0);
            obj.put("channel", 0);
            obj.put("dev_username", getDevice().hsPlayerDeviceAccount());
            obj.put("dev_passwd", getDevice().hsPlayerDevicePassword());
            obj.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
            obj.put("dev_local_port", getDevice().hsPlayerDevicePort());
            JSONObject dateObj = new JSONObject();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            dateObj.put("year", calendar.get(Calendar.YEAR));
            dateObj.put("month", calendar.get(Calendar.MONTH) + 1);
            dateObj.put("day", calendar.get(Calendar.DAY_OF_MONTH));
            dateObj.put("hour", calendar.get(Calendar.HOUR_OF_DAY));
            dateObj.put("minute", calendar.get(Calendar.MINUTE));
            dateObj.put("second", calendar.get(Calendar.SECOND));
            obj.put("data", dateObj);
            PlatformManager.getInstance()
                    .deviceSettingRequest(true, deviceId, obj.toString(), new PlatformManager.DeviceSettingListener() {
                        @Override
                        public void success(JniResponseBean data) {
                        }

                        @Override
                        public void error(int error) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one report intent carrying the mark and this player's hash, adds the extras for each
     * bit set in key, and sends it on a new thread.
     */
    public void notifyReport(int key) {
        Intent intent = new Intent("com.play.report.status");
        intent.putExtra("report.status.mark", mark);
        intent.putExtra("reportHash", hashCode());
        if ((key & STATE_REPORT) != 0) {
            intent.putExtra("currentStatus", playState);
        }
        if ((key & STREAM_REPORT) != 0) {
            if (iDevice == null) {
                intent.putExtra("currentStream", 1);
            } else {
                // Removes the 0x10000 offset, so 0x10001 is reported as 1 and 2 stays 2.
                int current = currentStream;
                if (current >= 0x10000) {
                    current -= 0x10000;
                }
                intent.putExtra("currentStream", current);
            }
            String supportStream = buildSupportStream();
            intent.putExtra("supportStream", supportStream);
        }
        // Playback-only extras; playbackFiles carries only the flag 1, not the file list.
        if (playType == 2) {
            if ((key & PLAYBACK_FILE_REPORT) != 0) {
                intent.putExtra("playbackFiles", 1);
            }
        }
        if (playType == 2) {
            if ((key & PLAYBACK_TIME_REPORT) != 0) {
                intent.putExtra("playbackTime", playbackProcessTime);
            }
        }
        if ((key & ERROR_REPORT) != 0) {
            intent.putExtra("playError", playError);
            intent.putExtra("ctrlError", ctrlError);
        }
        if ((key & RECORD_TIME_REPORT) != 0) {
            intent.putExtra("recordTimeKey", startRecordTime);
        }
        if ((key & RECORD_RATE_REPORT) != 0) {
            intent.putExtra("recordRateKey", currentRate);
        }
        if (playType == 2) {
            if ((key & RECORD_TYPE_REPORT) != 0) {
                intent.putExtra("recordTypeKey", iDevice.getRealPlaybackFileType());
            }
        }
        // getMark or getDeviceType failures fall back to an empty tag and type 0, the same values
        // sent when there is no device.
        if (iDevice != null) {
            try {
                intent.putExtra("deviceMarkTag", iDevice.getMark());
                intent.putExtra("deviceTypeFl", iDevice.getDeviceType());
            } catch (Exception e) {
                intent.putExtra("deviceMarkTag", "");
                intent.putExtra("deviceTypeFl", 0);
            }
            intent.putExtra("deviceType", iDevice.hsPlayerDeviceType());
            intent.putExtra("devicePlatform", iDevice.hsPlayerDevicePlatform());
        } else {
            intent.putExtra("deviceMarkTag", "");
            intent.putExtra("deviceTypeFl", 0);
        }
        new Thread(() -> LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext())
                .sendBroadcast(intent)).start();
    }

    /**
     * Stream support JSON, including device serial, channel and credentials; isDirect is true when
     * the device has a non-empty IP. JSON errors leave the object partly filled.
     */
    private String buildSupportStream() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("fluency", fluencySupport);
            obj.put("bd", bdSupport);
            obj.put("hd", hdSupport);
            obj.put("highPpdChSupport", highPpdChSupport);
            obj.put("serialnumber", iDevice.hsPlayerDeviceSerialNumber());
            obj.put("channel", iDevice.hsPlayerDeviceChannel());
            obj.put("account", iDevice.hsPlayerDeviceAccount());
            obj.put("password", iDevice.hsPlayerDevicePassword());
            obj.put("isDirect", !TextUtils.isEmpty(iDevice.hsPlayerDeviceIP()));
        } catch (JSONException e) {
        }
        return obj.toString();
    }

    /**
     * Uses the device name, or the serial number when the name is empty.
     */
    public String buildTitle() {
        String d = iDevice.getDeviceName();
        if (TextUtils.isEmpty(d)) {
            d = iDevice.hsPlayerDeviceSerialNumber();
        }
        KLog.d("debug player buildTitle d = " + d);
        return d;
    }

    /**
     * Reads the device's current stream before starting; any exception from the base start is
     * handled by calling stop.
     */
    @Override
    public void start() {
        try {
            if (iDevice != null) {
                currentStream = iDevice.hsPlayerStream();
            }
            super.start();
        } catch (Exception e) {
            stop();
        }
    }

    /**
     * Playback start: clears old search results and resets the rate to 1 before starting at
     * startTime; exceptions here are not caught.
     */
    @Override
    public void start(long startTime) {
        tVideoFiles.clear();
        currentRate = 1;
        if (iDevice != null) {
            currentStream = iDevice.hsPlayerStream();
        }
        super.start(startTime);
    }

    /**
     * A running recording is saved and the recorder stopped before the base stop, while the
     * recording bit is still set. Base stop exceptions are printed, and the file list and rate are
     * reset afterwards.
     */
    @Override
    public void stop() {
        if((playState & 0x40) > 0) {
            saveVideo(true);
        }
        try {
            super.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        tVideoFiles.clear();
        currentRate = 1;
    }

    /**
     * Inserts the current recording as media type 2, empties recordFilePath and reports the path.
     * When isStop is true the recorder is stopped here; the state listener passes false because
     * recording has already ended. Synchronized so stop and the listener do not save the same path
     * together.
     */
    private synchronized void saveVideo(boolean isStop) {
        if(TextUtils.isEmpty(recordFilePath)) return;
        String path = recordFilePath;
        MediaData media = new MediaData();
        media.setUserId(Repository.getInstance().getCurrentLoginUserId());
        media.setChannel(getDevice().hsPlayerDeviceChannel());
        media.setDeviceId(getDevice().hsPlayerDevicePlatformId());
        media.setTime(System.currentTimeMillis());
        media.setName(getDevice().getDeviceName());
        media.setFilePath(path);
        media.setSource("local");
        media.setMediaType(2);
        new Thread(()-> AppDatabaseIml.getInstance().getAppDatabase().mediaDao().insert(media)).start();
        recordFilePath = "";
        if (isStop) {
            stopRecord();
        }
        recordFilePath = "";
        if (isStop) {
            stopRecord();
        }
        reportMediaFile(path, false);
    }

    /**
     * After the base release, the control receiver is unregistered so commands no longer reach
     * this player.
     */
    @Override
    public void release() {
        try {
            super.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        KLog.d("debug media PlayerIml onReceive release");
        if (playerCtrlReceiver != null) {
            LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext())
                    .unregisterReceiver(playerCtrlReceiver);
            playerCtrlReceiver = null;
        }
    }

    /**
     * Chooses the player class by substring of the requested name: live and playback map to their
     * own classes, and all other names go to the base.
     */
    @Override
    public com.fenlenia.lsplat.hsplayer.PlayerIml createPlayer(String playerClassName) {
        if (playerClassName.contains("LSLivePlayer")) {
            return new LSLivePlayer();
        }
        if (playerClassName.contains("LSPlaybackPlayer")) {
            return new LSPlaybackPlayer();
        }
        return super.createPlayer(playerClassName);
    }

    /**
     * Registers only when no receiver exists yet, so setDataSource can call it more than once.
     */
    private void initReceiver() {
        if (playerCtrlReceiver == null) {
            playerCtrlReceiver = new PlayerCtrlReceiver();
            IntentFilter intentFilter = new IntentFilter("com.play.ctrl.action");
            LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext())
                    .registerReceiver(playerCtrlReceiver, intentFilter);
        }
    }

    /**
     * Only platform 1 devices are queried. Types 3 and 5 ask for channel_info with the zero-based
     * channel, so channel 1 becomes channel_id 0; other types send a general query. The local IP
     * and port are added only when both are usable.
     */
    private void getDeviceAttrAndReport() {
        if (iDevice != null) {
            if (iDevice.hsPlayerDevicePlatform() == 1) {
                JSONObject paramsObj = new JSONObject();
                if (iDevice.hsPlayerDeviceType() == 3
                        || iDevice.hsPlayerDeviceType() == 5) {
                    try {
                        int channel = iDevice.hsPlayerDeviceChannel() - 1;
                        paramsObj.put("dev_username", iDevice.hsPlayerDeviceAccount());
                        paramsObj.put("device_id", iDevice.hsPlayerDevicePlatformId());
                        paramsObj.put("cmd_type", "channel_info");
                        paramsObj.put("cmd", "cmd_get_param");
                        paramsObj.put("channel_id", channel);
                        paramsObj.put("dev_passwd", iDevice.hsPlayerDevicePassword());
                        paramsObj.put("channel", channel);
                        if (!TextUtils.isEmpty(iDevice.hsPlayerDeviceIP()) && iDevice.hsPlayerDevicePort() > 0) {
                            paramsObj.put("dev_local_ip", iDevice.hsPlayerDeviceIP());
                            paramsObj.put("dev_local_port", iDevice.hsPlayerDevicePort());
                        }
                        Map<String, String> params = new HashMap<>();
                        params.put("jsonParams", paramsObj.toString());
                        deviceAttrRequest(params);
                    } catch (JSONException e1) {
                    }
                } else {
                    try {
                        paramsObj.put("cmd", "cmd_get_param");

                        paramsObj.put("device_id", iDevice.hsPlayerDevicePlatformId());
                        paramsObj.put("dev_username", iDevice.hsPlayerDeviceAccount());
                        paramsObj.put("dev_passwd", iDevice.hsPlayerDevicePassword());
                        if (!TextUtils.isEmpty(iDevice.hsPlayerDeviceIP()) && iDevice.hsPlayerDevicePort() > 0) {
                            paramsObj.put("dev_local_ip", iDevice.hsPlayerDeviceIP());
                            paramsObj.put("dev_local_port", iDevice.hsPlayerDevicePort());
                        }
                        Map<String, String> params = new HashMap<>();
                        params.put("jsonParams", paramsObj.toString());
                        deviceAttrRequest(params);
                    } catch (JSONException e1) {
                    }
                }
            }
        }
    }

    /**
     * Adds channel 0 when neither channel key is present, and uses the online request only when
     * both local IP keys are present. A successful reply with JSON data is forwarded through
     * reportAttr, and errors are ignored.
     */
    private void deviceAttrRequest(Map<String, ?> params) {
        String jsonParams = (String) params.get("jsonParams");
        JSONObject jsonObject = null;
        boolean useOnline = false;
        try {
            jsonObject = new JSONObject(jsonParams);
            if (!jsonObject.has("channel_id") && !jsonObject.has("channel")) {
                jsonObject.put("channel_id", 0);
                jsonObject.put("channel", 0);
                jsonParams = jsonObject.toString();
            }
            if (jsonObject.has("dev_local_ip") && jsonObject.has("dev_local_port")) {
                useOnline = true;
            }
        } catch (JSONException e) {
        }
        PlatformManager.getInstance()
                .deviceSettingRequest(useOnline, jsonObject.optString("device_id"), jsonParams, new PlatformManager.DeviceSettingListener() {
                    @Override
                    public void success(JniResponseBean data) {
                        if (data == null) {
                        } else if (data.getJsonData() != null) {
                            reportAttr(data.getJsonData());
                        }
                    }

                    @Override
                    public void error(int error) {
                    }
                });
    }

    /**
     * Sends the captured file path under screenshotFile or recordFile; unlike notifyReport, it
     * broadcasts on the calling thread.
     */
    private void reportMediaFile(String file, boolean isScreenshot) {
        Intent intent = new Intent("com.play.report.status");
        intent.putExtra("report.status.mark", mark);
        intent.putExtra("reportHash", hashCode());
        if (isScreenshot) {
            intent.putExtra("screenshotFile", file);
        } else {
            intent.putExtra("recordFile", file);
        }
        LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext())
                .sendBroadcast(intent);
    }

    /**
     * Forwards the device's attribute JSON unchanged as deviceAttr, together with the mark and
     * hash.
     */
    private void reportAttr(String attr) {
        Intent intent = new Intent("com.play.report.status");
        intent.putExtra("report.status.mark", mark);
        intent.putExtra("reportHash", hashCode());
        intent.putExtra("deviceAttr", attr);
        LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext())
                .sendBroadcast(intent);
    }

    /**
     * Tells the window list to redraw, using a separate action that carries only the mark and
     * hash.
     */
    private void notifyPlayStatusChanged() {
        new Thread(() -> {
            Intent intent = new Intent("com.multi.win.update.view");
            intent.putExtra("report.status.mark", mark);
            intent.putExtra("reportHash", hashCode());
            LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext())
                    .sendBroadcast(intent);
        }).start();
    }

    private int getPlayMode() {
        return 0;
    }

    public HsDevice getDevice() {
        return iDevice;
    }

    /**
     * Returns the live list, which callbacks clear and refill.
     */
    public List<TVideoFile> gettVideoFiles() {
        return tVideoFiles;
    }

    boolean isPlaying() {
        return (playState & 0x04) > 0;
    }

    /**
     * True while loading (0x02) or playing (0x04).
     */
    boolean isPlayingOrLoading() {
        return ((playState & 0x02) > 0 || (playState & 0x04) > 0);
    }

    boolean isRecording() {
        return (playState & 0x40) > 0;
    }

    /**
     * One-shot flag; the next command 5 clears it and is otherwise ignored by this player.
     */
    private boolean dontStopPlayer = false;

    public void setDontStopPlayer(boolean dontStopPlayer) {
        this.dontStopPlayer = dontStopPlayer;
    }

    /**
     * Whether sound was on when playback left rate 1, so command 17 can turn it back on at rate 1.
     */
    private boolean saveVolumeStatus = false;
}
