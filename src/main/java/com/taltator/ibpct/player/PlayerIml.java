/*
 * Drives one player slot, identified by position, on top of HSMediaPlayer. setDataSource binds an
 * HsDevice and registers listeners, and the listener callbacks copy the player's bit-mask state,
 * stream, rate and playback progress into PlayData. PlayData is written to the runtime database
 * and announced as local broadcasts tagged with the slot position and playTypeString. Play type 2
 * takes the playback path (start time, file type, seek, rate, pause) and other values take the
 * live path. Public commands check the state bits before acting, and several of them restart the
 * player with stop followed by start. Recordings and captured images are saved as MediaData rows,
 * and broadcasts and database writes mostly run on short-lived threads.
 */
package com.taltator.ibpct.player;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.hsplayer.HSMediaPlayer;
import com.fenlenia.lsplat.hsplayer.IDevice;
import com.fenlenia.lsplat.hsplayer.IPlayer;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.mellaza.player.protocol.LSPrivateProtocolIml;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.AppRuntimeDatabase;
import com.taltator.ibpct.model.room.entity.MediaData;
import com.taltator.ibpct.player.iml.LivePlayerIml;
import com.taltator.ibpct.player.iml.OnBufferingUpdateListener;
import com.taltator.ibpct.player.iml.PlaybackPlayerIml;
import com.taltator.ibpct.tools.FileManager;
import com.taltator.ibpct.tools.KLog;
import com.taltator.ibpct.worker.DeviceSDKWork;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class PlayerIml extends HSMediaPlayer {

    /**
     * Sum of the eight report bits declared below: 2+4+8+16+32+64+128+256 = 510.
     */
    public static final int ALL_REPORT = 510;

    private static final int STATE_REPORT = 2;
    private final PlayData playData;
    private final PlayViewStatus playViewStatus;
    private final PlaybackProcess playbackProcess;
    private final PlayPasswordError playPasswordError;
    private static final int STREAM_REPORT = 4;
    private static final int ERROR_REPORT = 32;
    private static final int RECORD_TIME_REPORT = 64;
    private static final int PLAYBACK_TIME_REPORT = 16;
    private static final int PLAYBACK_FILE_REPORT = 8;
    private static final int RECORD_TYPE_REPORT = 128;
    private static final int RECORD_RATE_REPORT = 256;

    /**
     * Remembers that sound was on when changedRate or setRateIml muted it for a rate other than 1,
     * so that going back to rate 1 turns the sound on again.
     */
    private boolean saveVolumeStatus = false;
    private HsDevice device;
    private int position;
    private boolean dontStopPlayer = false;
    /**
     * Bit mask from the last onPlayerStateChange call. The bits tested here are 4 (isPlaying, and
     * the gate for most commands), 2 (with 4 in isPlayingOrLoading), 0x10 (sound), 0x20 and 0x80
     * (talk and NVR call), 0x40 (recording) and 0x100 (the state reStartOrPause resumes from);
     * bits 1 and 8 reset per-session data.
     */
    private int playState;
    /**
     * The value 2 selects the playback path; setDataSource passes every other value to the base
     * player as 1.
     */
    private int playType;
    /**
     * Set from outside through setPlayTypeString and copied into every broadcast as play_type_p;
     * it is null until that call.
     */
    private String playTypeString;
    private int currentRate = 1;
    /**
     * Stream index that both start overloads push to the device; changeStream toggles it between 0
     * and 1.
     */
    private int currentStreamValue = 1;
    /**
     * These four support flags come from liveStreamInfo, are reset to 0 when the state carries bit
     * 1 or 8, and are sent by postSupportStream.
     */
    private int fluencySupport = 0;
    private int bdSupport = 0;
    private int hdSupport = 0;
    private int highPpdChSupport = 0;
    /**
     * Replaced wholesale by playbackSearchRecordFiles and cleared on restart and stop; the
     * copy-on-write list lets getVideoFiles callers iterate while callbacks replace the contents.
     */
    private final List<TVideoFile> tVideoFiles = new CopyOnWriteArrayList<>();
    private int playError = 0;
    private int ctrlError = 0;
    private String recordFilePath;//录像文件路径
    private int currentPlaybackFileType = 4;//回放文件查询类型
    private long playbackStartPlayTime;//回放播放使用的start time
    private long playbackProcessTime;//回放进度时间
    /**
     * Gates updatePlayStatus: start sets it true and release sets it false, so callbacks that fire
     * during release do not write to the runtime database.
     */
    private boolean shouldUpdatePlayData = true;
    /**
     * When false, onStopForPage leaves the player running.
     */
    private boolean shouldHandlePageCmd = true;
    /**
     * Wall-clock start of the current recording, or 0 when not recording; reStartOrPause moves it
     * forward by the time spent paused.
     */
    private long startRecordTime = 0;
    /**
     * Wall-clock start of a talk or NVR call, set on the state transition into either and reset to
     * 0 when both bits clear.
     */
    private long startTalkTime = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each of the four status objects is tagged with the slot position so that its database row
     * and its broadcasts match this player.
     */
    public PlayerIml(int position) {
        super();
        this.position = position;
        playData = new PlayData();
        playData.setPosition(position);
        playViewStatus = new PlayViewStatus();
        playViewStatus.setPosition(position);
        playbackProcess = new PlaybackProcess();
        playbackProcess.setPosition(position);
        playPasswordError = new PlayPasswordError();
        playPasswordError.setPosition(position);

        // The config lookup runs on a worker thread. A stored mode of 0 maps to scaling mode 1 and
        // any other stored value maps to 2; with no saved config, the base player's default stays
        // in place.
        new Thread(() -> {
            PlayerConfig config = AppDatabaseIml.getInstance().getAppDatabase().playerConfigDao().query();
            if (config != null) {
                if (config.getVideoScalingMode() == 0) {
                    this.setVideoScalingMode(1);
                } else {
                    this.setVideoScalingMode(2);
                }
            }
        }).start();
    }

    /**
     * The source must be an HsDevice, or the cast throws. The playback start time is read here
     * because later restarts and the first-frame callback reuse it, and the listeners are
     * registered before the base data source is set.
     */
    @Override
    public boolean setDataSource(IDevice source, int playType) {
        HsDevice hsDevice = (HsDevice) source;
        device = hsDevice;
        this.playType = playType;
        playbackStartPlayTime = source.hsPlaybackPlayTime();
        setListener();
        playData.setPlayType(playType);
        playData.setTitle(hsDevice.getDeviceName());
        playData.setDeviceId(source.hsPlayerDevicePlatformId());
        playData.setChannel(hsDevice.getChannel());
        playData.setSource(hsDevice.getSource());
        KLog.d("setDataSource debug channel list ch = " + source.hsPlayerDeviceChannel());
        // Only 2 passes through unchanged; a live value such as 0 or 5 reaches the base player as
        // 1.
        return super.setDataSource(source, playType == 2 ? 2 : 1);
    }

    /**
     * Does nothing until setDataSource has bound a device.
     */
    public void setVrStatus(boolean status) {
        if (device != null) {
            device.setShouldUseVrMode(status);
            if (playData != null) {
                playData.setVrMode(status);
            }
        }
    }

    /**
     * Moves this player to another slot: all four status objects take the new position, and the
     * PlayData row is written under it.
     */
    public void changePosition(int position) {
        if (playData == null) {
            return;
        }
        int originalIndex = this.position;
        this.position = position;
        playData.setPosition(position);
        playViewStatus.setPosition(position);
        playbackProcess.setPosition(position);
        playPasswordError.setPosition(position);
        AppDatabaseIml.getInstance().getAppRuntimeDatabase().playRuntimeDao().insertPlayData(playData);
        postPlayState();
        // This broadcast uses originalIndex so that listeners of the old slot learn this player's
        // state, while postPlayState above announces the same state under the new position.
        new Thread(()-> {
            Intent intent = new Intent("com.hs.player.STATE_ACTION");
            intent.putExtra("play_position", originalIndex);
            intent.putExtra("play_type_p", playTypeString);
            intent.putExtra("play_state_value", playState);
            LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
        }).start();

        // On playback the file type is announced again so that the new slot's listeners receive
        // it.
        if (playType == 2) {
            new Thread(()-> {
                Intent intent = new Intent("com.hs.player.FILE_TYPE_ACTION");
                intent.putExtra("play_position", position);
                intent.putExtra("play_type_p", playTypeString);
                intent.putExtra("play_file_type_value", currentPlaybackFileType);
                LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
            }).start();
        }
    }

    /**
     * Every state, stream and rate callback writes through here, and the write happens only while
     * shouldUpdatePlayData holds.
     */
    private void updatePlayStatus() {
        if (shouldUpdatePlayData) {
            AppDatabaseIml.getInstance().getAppRuntimeDatabase().playRuntimeDao().insertPlayData(playData);
        }
    }

    /**
     * Keeps at most two cached frames for each device and channel, named with the suffixes _1 and
     * _2 and the IMG_FILE extension.
     */
    private void screenshotWhenOnRenderedFirstFrame() {
        long timestamp = System.currentTimeMillis();
        String cache = FileManager.getCacheFileDir();
        String baseName = getDevice().getDeviceId() + "_" + getDevice().hsPlayerDeviceChannel();
        String name1 = baseName + "_1";
        String name2 = baseName + "_2";
        File file1 = new File(cache, name1 + IMG_FILE);
        File file2 = new File(cache, name2 + IMG_FILE);
        // Two cache slots: write into the missing one, or overwrite the older one
        File file = file1;
        // With neither file present, file1 is chosen; with only file1, file2; with only file2,
        // file1 by default. With both present, a newer file1 selects file2, and a newer or equally
        // old file2 selects file1.
        if (file1.exists() && file2.exists()) {
            if (file1.lastModified() > file2.lastModified()) {
                file = file2;
            }
        } else if (file1.exists()) {
            file = file2;
        }
        KLog.d("debug player photo name = " + file.getName());
        takePhoto(file);
    }

    /**
     * Asks the device for its capability through a DeviceSDKWork job instead of inline; the
     * request JSON travels as the req_key input data.
     */
    private void requestDeviceLocalCapability() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject httpSDKParam = new JSONObject();
            httpSDKParam.put("url", "/api/system/capability");
            httpSDKParam.put("action", "get");
            httpSDKParam.put("code", "0");
            httpSDKParam.put("data", new JSONObject());
            jsonObject.put("httpSDKParam", httpSDKParam);
            jsonObject.put("cmd", "cmd_get_param");
            jsonObject.put("device_id", getDevice().getDeviceId());
            // The request uses a zero-based channel, so channel 1 is sent as 0.
            int ch = getDevice().getChannel()-1;
            jsonObject.put("channel_id", ch);
            jsonObject.put("channel", ch);
            jsonObject.put("dev_username", getDevice().getAccount());
            jsonObject.put("dev_passwd", getDevice().getPassword());
        } catch (Exception e) {
            e.printStackTrace();
        }
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(DeviceSDKWork.class)
                .setInputData(
                        new Data.Builder()
                                .putString("device_id_key", device.getDeviceId())
                                .putString("req_key", jsonObject.toString())
                                .build()
                ).build();

        WorkManager instance = WorkManager.getInstance(Repository.getInstance().getContext());
        instance.enqueue(oneTimeWorkRequest);
    }

    /**
     * Position, playTypeString and playState are read when the thread runs, so a change made
     * between the call and the run is what gets sent.
     */
    public void postPlayState() {
        new Thread(() -> {
            Intent intent = new Intent("com.hs.player.STATE_ACTION");
            intent.putExtra("play_position", position);
            intent.putExtra("play_type_p", playTypeString);
            intent.putExtra("play_state_value", playState);
            LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
        }).start();
    }

    /**
     * Sends the four support flags as one JSON string together with the current stream index.
     */
    public void postSupportStream() {
        new Thread(()-> {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("fluencySupport", fluencySupport);
                jsonObject.put("bdSupport", bdSupport);
                jsonObject.put("hdSupport", hdSupport);
                jsonObject.put("highPpdChSupport", highPpdChSupport);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent("com.hs.player.STREAM_ACTION");
            intent.putExtra("play_position", position);
            intent.putExtra("play_type_p", playTypeString);
            intent.putExtra("play_stream_support_value", jsonObject.toString());
            intent.putExtra("play_stream_value", currentStreamValue);
            LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
        }).start();
    }

    /**
     * Registers all player callbacks; setDataSource calls it.
     */
    private void setListener() {
        addOnRenderedFirstFrameListener(new IPlayer.OnRenderedFirstFrameListener() {
            @Override
            public void onRenderedFirstFrame() {
                // On playback, once video appears, the device's play time is reset to the recorded
                // start time and the file type is announced for the slot.
                if (playType == 2) {
                    device.setPlayTime(playbackStartPlayTime);
                    new Thread(()-> {
                        Intent intent = new Intent("com.hs.player.FILE_TYPE_ACTION");
                        intent.putExtra("play_position", position);
                        intent.putExtra("play_type_p", playTypeString);
                        intent.putExtra("play_file_type_value", currentPlaybackFileType);
                        LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
                    }).start();
                }
                // Only device type 1 with a stored capability record triggers the capability
                // request; the lookup and the request run on a worker thread.
                new Thread(() -> {
                    if (getDevice().getDeviceType() == 1) {
                        if (AppDatabaseIml.getInstance().getAppDatabase().deviceDao().queryDeviceCapability2(getDevice().getDeviceId()) != null) {
                            requestDeviceLocalCapability();
                        }
                    }
                }).start();
            }
        });

        addOnPlayerStateChangedListener(new IPlayer.OnPlayerStateChangedListener() {
            @Override
            public void onPlayerStateChange(int state) {
                KLog.d("debug play data state = " + state);
                // oldState is captured before playState is overwritten, so the checks below can
                // detect transitions such as newly playing, talk start and recording end.
                int oldState = playState;
                playState = state;
                playData.setPlayStatus(state);
                updatePlayStatus();
                boolean updatePosition = false;
                // Bit 1 or 8 clears the per-session data: stream support flags, the record file
                // list, the error counters and the recording start.
                if ((state & 1) > 0 || (state & 8) > 0) {
                    fluencySupport = 0;
                    bdSupport = 0;
                    hdSupport = 0;
                    highPpdChSupport = 0;
                    tVideoFiles.clear();
                    playError = 0;
                    ctrlError = 0;
                    startRecordTime = 0L;
                    updatePosition = true;
                }

                if ((state & 2) > 0) {
                    updatePosition = true;
                } else if ((state & 4) > 0) {
                    updatePosition = true;
                    // Only when bit 4 is newly set does a worker thread store a cache frame after
                    // a 200 ms delay, so later callbacks while still playing do not repeat the
                    // capture.
                    if ((oldState & 4) == 0) {
                        new Thread(()-> {
                            try {
                                Thread.sleep(200);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            screenshotWhenOnRenderedFirstFrame();
                        }).start();
                    }
                }

                // Talk time starts only on the transition from neither 0x20 nor 0x80 to either of
                // them, so switching from talk to an NVR call keeps the first start time.
                if (((state & 0x20) > 0 || (state & 0x80) > 0)
                        && (oldState & 0x20) == 0
                        && (oldState & 0x80) == 0) {
                    startTalkTime = System.currentTimeMillis();
                }

                if (((state & 0x20) == 0 )
                        && ((state & 0x80) == 0)) {
                    startTalkTime = 0;
                }

                if ((state & 0x40) > 0) {
                    updatePosition = true;
                    // An earlier value, such as the one recordAction sets, is kept; the start time
                    // is filled in only when it is 0.
                    if (startRecordTime == 0) {
                        startRecordTime = System.currentTimeMillis();
                    }
                }

                if ((state & 0x40) == 0) {
                    updatePosition = true;
                    startRecordTime = 0L;
                    // When recording ends in the player (for example oldState 0x44 and state
                    // 0x04), the file is registered with saveVideo(false), which skips calling
                    // stopRecord again.
                    if ((oldState & 0x40) > 0) {
                        saveVideo(false);
                    }
                }

                if (!updatePosition) {
                    return;
                }

                postPlayState();
            }
        });

        addOnInfoListener(new IPlayer.OnInfoListener() {

            // Last progress value that was broadcast; repeated values only update
            // playbackProcessTime. It starts at 0, so a first progress of 0 is not broadcast.
            private long lastProcess = 0;

            @Override
            public void liveStreamInfo(int fluencySupport, int bdSupport, int hdSupport, int highPpdChSupport) {
                PlayerIml.this.fluencySupport = fluencySupport;
                PlayerIml.this.bdSupport = bdSupport;
                PlayerIml.this.hdSupport = hdSupport;
                PlayerIml.this.highPpdChSupport = highPpdChSupport;
                postSupportStream();
            }

            @Override
            public void liveCurrentStreamInfo(final int currentStream) {
                // The stream the player reports replaces currentStreamValue, so the next start
                // pushes it to the device.
                currentStreamValue = currentStream;
                playData.setCurrentStream(currentStreamValue);
                updatePlayStatus();
                new Thread(()-> {
                    Intent intent = new Intent("com.hs.player.STREAM_ACTION");
                    intent.putExtra("play_position", position);
                    intent.putExtra("play_type_p", playTypeString);
                    intent.putExtra("play_stream_value", currentStreamValue);
                    LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
                }).start();
            }

            @Override
            public void playbackSearchRecordFiles(List<TVideoFile> tVideoFiles) {
                PlayerIml.this.tVideoFiles.clear();
                // A null list leaves the file list empty.
                if (tVideoFiles != null) {
                    PlayerIml.this.tVideoFiles.addAll(tVideoFiles);
                }
            }

            @Override
            public void playbackProcess(final long process) {
                playbackProcessTime = process;
                if (process == lastProcess) {
                    return;
                }
                lastProcess = process;
                new Thread(()-> {
                    Intent intent = new Intent("com.hs.player.PROCESS_ACTION");
                    intent.putExtra("play_position", position);
                    intent.putExtra("play_type_p", playTypeString);
                    intent.putExtra("play_process_value", process);
                    LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
                }).start();
            }

            @Override
            public void rate(final int rate) {
                // currentRate keeps the value, and PlayData receives it for the runtime row.
                currentRate = rate;
                playData.setCurrentRate(rate);
                updatePlayStatus();
                new Thread(()-> {
                    Intent intent = new Intent("com.hs.player.RATE_ACTION");
                    intent.putExtra("play_position", position);
                    intent.putExtra("play_type_p", playTypeString);
                    intent.putExtra("play_rate_value", rate);
                    LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
                }).start();
            }
        });

        addOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(IPlayer mp, final int error, int extra) {
                new Thread(()-> {
                    Intent intent = new Intent("com.hs.player.ERROR_ACTION");
                    intent.putExtra("play_position", position);
                    intent.putExtra("play_type_p", playTypeString);
                    intent.putExtra("play_error_value", error);
                    LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
                }).start();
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

    @Override
    public void start() {
        // Pushes the current stream to the device before starting. An exception during start is
        // logged and followed by stop, which resets this slot's runtime rows.
        shouldUpdatePlayData = true;
        try {
            if (device != null) {
                device.setStream(currentStreamValue);
            }
            super.start();
        } catch (Exception e) {
            e.printStackTrace();
            this.stop();
        }
    }

    @Override
    public void start(long playTime) {
        // Restarts playback at playTime: clears the old file list and resets the stored rate to 1
        // before pushing the stream. Unlike start(), this overload lets exceptions propagate.
        shouldUpdatePlayData = true;
        tVideoFiles.clear();
        playData.setCurrentRate(1);
        if (device != null) {
            device.setStream(currentStreamValue);
        }
        super.start(playTime);
    }

    //页面pause的时候停止播放
    public void onStopForPage() {
        // setShouldHandlePageCmd(false) keeps the player running while the page is paused.
        if (!shouldHandlePageCmd) {
            return;
        }
        stop();
    }

    @Override
    public void stop() {
        // Stopping clears the talk flag that changeStream and setStream check.
        isTalking = false;
        // An active recording, judged by bit 0x40 in the PlayData status, is saved and stopped
        // before super.stop() runs.
        if ((playData.getPlayStatus() & 0x40) > 0) {
            saveVideo(true);
        }
        try {
            super.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The view status is persisted as 0 and the rate as 1, then the PlayData and
        // playback-progress rows for this position are removed.
        playViewStatus.setStatus(0);
        AppRuntimeDatabase appRuntimeDatabase = AppDatabaseIml.getInstance().getAppRuntimeDatabase();
        appRuntimeDatabase.playRuntimeDao().insertPlayData(playViewStatus);
        tVideoFiles.clear();
        playData.setCurrentRate(1);
        appRuntimeDatabase.playRuntimeDao().clearPosition(playData.getPosition());
        appRuntimeDatabase.playRuntimeDao().clearPositionPlaybackProcess(playData.getPosition());
    }

    /**
     * Set by openTalk and openNVRCall and cleared by their stop methods and by stop(). It is
     * separate from isTalking(), which reads state bits 0x20 and 0x80.
     */
    private boolean isTalking = false;

    /**
     * Synchronized because it is reached from the state callback, stop, recordAction and a
     * setRateIml thread. The empty-path check, together with clearing recordFilePath, makes a
     * second call for the same recording do nothing.
     */
    private synchronized void saveVideo(boolean shouldStopRecord) {
        if (TextUtils.isEmpty(recordFilePath)){
            return;
        }
        MediaData mediaData = new MediaData();
        mediaData.setUserId(Repository.getInstance().getCurrentLoginUserId());
        mediaData.setChannel(getDevice().hsPlayerDeviceChannel());
        mediaData.setDeviceId(getDevice().hsPlayerDevicePlatformId());
        mediaData.setTime(System.currentTimeMillis());
        mediaData.setName(playData.getTitle());
        mediaData.setFilePath(recordFilePath);
        mediaData.setSource("local");
        // Media type 2 marks a video; screenshot uses 1 for images.
        mediaData.setMediaType(2);
        startRecordTime = 0L;
        // The path is copied before recordFilePath is cleared so that the worker thread inserts
        // and broadcasts the finished file.
        String oldPath = recordFilePath;
        new Thread(()-> {
            AppDatabaseIml.getInstance().getAppDatabase().mediaDao().insert(mediaData);
            Intent intent = new Intent("com.hs.player.RECORD_ACTION");
            intent.putExtra("play_position", position);
            intent.putExtra("play_type_p", playTypeString);
            intent.putExtra("play_record_file_value", oldPath);
            LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
        }).start();
        recordFilePath = "";
        // Callers that end the recording themselves pass true; the state callback passes false
        // once the player has already left recording.
        if (shouldStopRecord) {
            try {
                stopRecord();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void release() {
        // shouldUpdatePlayData is turned off first, so state callbacks raised during release skip
        // the database write.
        shouldUpdatePlayData = false;
        try {
            super.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public com.fenlenia.lsplat.hsplayer.PlayerIml createPlayer(String tag) {
        // A tag containing LSLivePlayer or LSPlaybackPlayer gets this package's player class with
        // the buffering listener attached. The live check comes first, and any other tag uses the
        // base factory.
        if (tag.contains("LSLivePlayer")) {
            LivePlayerIml livePlayerIml = new LivePlayerIml();
            livePlayerIml.setOnBufferingUpdateListener(onBufferingUpdateListener);
            return livePlayerIml;
        } else if (tag.contains("LSPlaybackPlayer")) {
            PlaybackPlayerIml playbackPlayerIml = new PlaybackPlayerIml();
            playbackPlayerIml.setOnBufferingUpdateListener(onBufferingUpdateListener);
            return playbackPlayerIml;
        }

        return super.createPlayer(tag);
    }

    /**
     * Sends the buffering percent together with the current state on the caller's thread, unlike
     * the other broadcasts, which use new threads.
     */
    private final OnBufferingUpdateListener onBufferingUpdateListener = new OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(int percent) {
            Intent intent = new Intent("com.hs.player.BUFFERING_ACTION");
            intent.putExtra("play_position", position);
            intent.putExtra("play_type_p", playTypeString);
            intent.putExtra("play_state_value", playState);
            intent.putExtra("play_buffering_value", percent);
            LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
        }
    };

    //切换码流
    public void changeStream() {
        // Ignored while talking. The stream toggles: 0 becomes 1, and any other value, such as 1
        // or 2, becomes 0.
        if (isTalking) return;
        if (playData == null) return;
        int newStream = 1;
        if (currentStreamValue == 0) {
            newStream = 1;
        } else {
            newStream = 0;
        }
        this.currentStreamValue = newStream;
        // Playback on device types 1 and 17 skips the restart, yet the new value is still stored,
        // persisted and broadcast. Other playback devices stop, switch, resume from the last
        // reported progress if there is one, and restart from playbackStartPlayTime.
        if (playType == 2) {
            int deviceType = getDevice().hsPlayerDeviceType();
            if (!(deviceType == 1
                    || deviceType == 17)) {
                stop();
                switchStream(newStream);
                if (playbackProcessTime > 0) {
                    device.setPlayTime(playbackProcessTime);
                }
                start(playbackStartPlayTime);
            }
        } else {
            // On live, the stream is switched before the restart, and start() then pushes
            // currentStreamValue to the device.
            switchStream(newStream);
            stop();
            start();
        }
        playData.setCurrentStream(newStream);
        updatePlayStatus();
        new Thread(()-> {
            Intent intent = new Intent("com.hs.player.STREAM_ACTION");
            intent.putExtra("play_position", position);
            intent.putExtra("play_type_p", playTypeString);
            intent.putExtra("play_stream_value", currentStreamValue);
            LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
        }).start();
    }

    public void setStream(int stream) {
        // Acts only while playing and only when the stream differs. For playback on device types 1
        // and 17, currentStreamValue stays unchanged, so the broadcast below repeats the old
        // stream.
        if (isTalking) return;
        if (playData == null) return;
        if (currentStreamValue == stream) return;
        if (!isPlaying()) return;
        if (playType == 2) {
            int deviceType = getDevice().hsPlayerDeviceType();
            if (!(deviceType == 1
                    || deviceType == 17)) {
                currentStreamValue = stream;
                stop();
                switchStream(currentStreamValue);
                if (playbackProcessTime > 0) {
                    device.setPlayTime(playbackProcessTime);
                }
                start(playbackStartPlayTime);
            }
        } else {
            currentStreamValue = stream;
            switchStream(currentStreamValue);
            stop();
            start();
        }
        playData.setCurrentStream(currentStreamValue);
        updatePlayStatus();
        new Thread(()-> {
            Intent intent = new Intent("com.hs.player.STREAM_ACTION");
            intent.putExtra("play_position", position);
            intent.putExtra("play_type_p", playTypeString);
            intent.putExtra("play_stream_value", currentStreamValue);
            LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
        }).start();
    }

    //切换倍速
    public void changedRate(int rate) {
        // Acts only on playback while bit 4 is set and the rate differs from the stored one. For
        // example, with sound on, going from rate 1 to 4 mutes and sets saveVolumeStatus, and
        // going back to 1 turns the sound on again.
        if (playType == 2) {
            if ((playState & 4) <= 0) {
                return;
            }
            if (rate == playData.getCurrentRate()) {
                return;
            }

            if (rate != 1) {
                if ((playState & 0x10) > 0) {
                    saveVolumeStatus = true;
                    switchSoundOff();
                } else {
                    saveVolumeStatus = false;
                }
            } else {
                if (saveVolumeStatus) {
                    saveVolumeStatus = false;
                    switchSoundOn();
                }
            }
            setRate(rate);
        }
    }

    public void setRateIml(int rate) {
        // Same sound handling as changedRate but without its play-type, state and same-rate
        // checks; a rate other than 1 also ends an active recording on a worker thread.
        if (rate != 1) {
            if ((playState & 0x40) > 0) {
                new Thread(() -> saveVideo(true)).start();
            }
            if ((playState & 0x10) > 0) {
                saveVolumeStatus = true;
                switchSoundOff();
            } else {
                saveVolumeStatus = false;
            }
        } else {
            if (saveVolumeStatus) {
                saveVolumeStatus = false;
                switchSoundOn();
            }
        }
        setRate(rate);
    }

    /**
     * Wall-clock time at which reStartOrPause paused; used to shift startRecordTime on resume.
     */
    private long startPauseTime = 0L;

    //回放的重播和暂停
    public void reStartOrPause() {
        // Acts only on playback while bit 4 is set; bit 0x100 selects resume, otherwise the player
        // pauses.
        if (playType == 2 && (playState & 4) > 0) {
            if ((playState & 0x100) > 0) {
                long pauseTime = System.currentTimeMillis();
                if ((playState & 0x40) > 0) {
                    // Shifts the recording start by the paused span so that elapsed time leaves it
                    // out. A recording started at 10000, paused at 15000 and resumed at 18000 gets
                    // a start of 13000, which gives 5000 ms elapsed at resume.
                    startRecordTime += (pauseTime - startPauseTime);
                }
                startPauseTime = 0L;
                // The snapshot path is cleared before the player resumes, and the file is deleted
                // on a worker thread.
                String pausePath = pauseFilePath;
                pauseFilePath = "";
                new Thread(()-> {
                    if (!TextUtils.isEmpty(pausePath)) {
                        File pause = new File(pausePath);
                        pause.delete();
                    }
                }).start();
                rePlay();
            } else {
                // Captures the current frame before pausing; screenshot() copies this snapshot
                // while the state carries bit 0x100.
                new Thread(() -> {
                    String mediaImgDir = FileManager.getMediaImgDir(1);
                    long time = System.currentTimeMillis();
                    File imgFile = new File(mediaImgDir, time + IMG_FILE);
                    takePhoto(imgFile);
                    pauseFilePath = imgFile.getAbsolutePath();
                    startPauseTime = System.currentTimeMillis();
                    pause();
                }).start();

            }
        }
    }

    /**
     * Volatile because the pause thread writes it and other threads read it.
     */
    private volatile String pauseFilePath = "";

    /**
     * Deletes the protocol session for the device's platform id, stores the new password, then
     * starts the current mode's path again.
     */
    public void changeDevicePassword(String newPwd) {
        if (device == null) return;
        LSPrivateProtocolIml.hsPlayerDeleteSession(device.hsPlayerDevicePlatformId());
        device.setPassword(newPwd);
        if (playType == 2) {
            start(playbackStartPlayTime);
        } else {
            start();
        }
    }

    public void changePlayTime(long rightPlayTime) {
        // Ignored for 0, when there is no device, and outside playback.
        if (rightPlayTime == 0) return;
        if (device == null) return;
        if (playType == 2) {
            playbackStartPlayTime = rightPlayTime;
            // The search window is the local day of rightPlayTime, 00:00:00.000 to 23:59:59.000.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(rightPlayTime);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            getDevice().setSearchStartTime(calendar.getTimeInMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            getDevice().setSearchEndTime(calendar.getTimeInMillis());
            // Both the device play time and playbackStartPlayTime become rightPlayTime before the
            // restart.
            getDevice().setPlayTime(rightPlayTime);
            stop();
            start(playbackStartPlayTime);
        }
    }

    //切换回放类型
    public void changePlaybackType(int playbackType) {
        // Stores the type that FILE_TYPE broadcasts announce and sets it on the device, restarts
        // playback, then persists the type in PlayData.
        if (playType == 2) {
            if (device == null) return;
            this.currentPlaybackFileType = playbackType;
            device.setFileType(playbackType);
            stop();
            start(playbackStartPlayTime);
            playData.setCurrentPlaybackType(playbackType);
            updatePlayStatus();
        }
    }

    public void seekTime(long time) {
        // Seeks only while bit 4 is set; a time of 0 is ignored.
        if ((playState & 4) > 0) {
            if (time == 0) return;
            seek(time);
        }
    }

    public void volume() {
        // Toggles sound based on bit 0x10, only while playing.
        if ((playState & 4) > 0) {
            if ((playState & 0x10) > 0) {
                switchSoundOff();
            } else {
                switchSoundOn();
            }
        }
    }

    public void talk() {
        // Toggles talk based on bit 0x20, only while playing; openTalk and stopTalk also set the
        // isTalking flag.
        if ((playState & 4) > 0) {
            if ((playState & 0x20) > 0) {
                stopTalk();
            } else {
                openTalk();
            }
        }
    }

    @Override
    public void stopTalk() {
        isTalking = false;
        super.stopTalk();
    }

    @Override
    public void openTalk() {
        isTalking = true;
        super.openTalk();
    }

    @Override
    public void openNVRCall() {
        isTalking = true;
        super.openNVRCall();
    }

    @Override
    public void stopNVRCall() {
        isTalking = false;
        super.stopNVRCall();
    }

    public void nvrTalk() {
        // Toggles the NVR call based on bit 0x80, only while playing.
        if ((playState & 4) > 0) {
            if ((playState & 0x80) > 0) {
                stopNVRCall();
            } else {
                openNVRCall();
            }
        }
    }

    public void recordAction() {
        // When recording, saves and stops it. Otherwise the file is named after the start time (a
        // start of 123456 gives 123456.mp4 in the video dir), and the start time is broadcast.
        if ((playState & 4) > 0) {
            if ((playState & 0x40) > 0) {
                saveVideo(true);
                recordFilePath = "";
            } else {
                startRecordTime = System.currentTimeMillis();
                String path = FileManager.getMediaVideoDir(1);
                File videoFile = new File(path, startRecordTime + MP4_FILE);
                recordFilePath = videoFile.getAbsolutePath();
                startRecord(videoFile);
                new Thread(()-> {
                    Intent intent = new Intent("com.hs.player.RECORD_ACTION");
                    intent.putExtra("play_position", position);
                    intent.putExtra("play_type_p", playTypeString);
                    intent.putExtra("play_record_value", startRecordTime);
                    LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
                }).start();
            }
        }
    }

    public File screenshot() {
        // While paused with a pause snapshot, copies that snapshot into a new image file instead
        // of capturing a frame: API 26 and above use Files.copy, older versions use
        // FileManager.copyFile. Every saved image gets a MediaData row inserted on the calling
        // thread.
        if ((playState & 0x100) > 0 && !TextUtils.isEmpty(pauseFilePath)) {
            String mediaImgDir = FileManager.getMediaImgDir(1);
            long time = System.currentTimeMillis();
            File out = new File(mediaImgDir, time + IMG_FILE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    Files.copy(Paths.get(pauseFilePath), Paths.get(out.getAbsolutePath()), StandardCopyOption.REPLACE_EXISTING);
                    MediaData mediaData = new MediaData();
                    mediaData.setUserId(Repository.getInstance().getCurrentLoginUserId());
                    mediaData.setName(playData.getTitle());
                    mediaData.setFilePath(out.getAbsolutePath());
                    mediaData.setMediaType(1);
                    mediaData.setTime(time);
                    mediaData.setDeviceId(getDevice().hsPlayerDevicePlatformId());
                    mediaData.setChannel(getDevice().hsPlayerDeviceChannel());
                    mediaData.setSource("local");
                    AppDatabaseIml.getInstance().getAppDatabase().mediaDao().insert(mediaData);
                    return out;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    FileManager.copyFile(new File(pauseFilePath), out);
                    MediaData mediaData = new MediaData();
                    mediaData.setUserId(Repository.getInstance().getCurrentLoginUserId());
                    mediaData.setName(playData.getTitle());
                    mediaData.setFilePath(out.getAbsolutePath());
                    mediaData.setMediaType(1);
                    mediaData.setTime(time);
                    mediaData.setDeviceId(getDevice().hsPlayerDevicePlatformId());
                    mediaData.setChannel(getDevice().hsPlayerDeviceChannel());
                    mediaData.setSource("local");
                    AppDatabaseIml.getInstance().getAppDatabase().mediaDao().insert(mediaData);
                    return out;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when not paused or when the copy failed; captures a live frame only while bit 4
        // is set, and otherwise returns null.
        if((playState & 4) > 0) {
            String mediaImgDir = FileManager.getMediaImgDir(1);
            long time = System.currentTimeMillis();
            File out = new File(mediaImgDir, time + IMG_FILE);
            takePhoto(out);
            MediaData mediaData = new MediaData();
            mediaData.setUserId(Repository.getInstance().getCurrentLoginUserId());
            mediaData.setName(playData.getTitle());
            mediaData.setFilePath(out.getAbsolutePath());
            mediaData.setMediaType(1);
            mediaData.setTime(time);
            mediaData.setDeviceId(getDevice().hsPlayerDevicePlatformId());
            mediaData.setChannel(getDevice().hsPlayerDeviceChannel());
            mediaData.setSource("local");
            AppDatabaseIml.getInstance().getAppDatabase().mediaDao().insert(mediaData);
            return out;
        }
        return null;
    }

    @Override
    public void ptz(int ptzCommand, int speed) {
        super.ptz(ptzCommand, speed);
    }

    public void play() {
        // Starts the current mode's path; playback restarts from playbackStartPlayTime.
        if (device == null)return;
        if (playType == 2) {
            start(playbackStartPlayTime);
        } else {
            start();
        }
    }

    public void setStreamPlay(int stream) {
        // Compares against PlayData's stream, not currentStreamValue. Playback acts only on
        // platform 1 and not on device types 1 or 17, restarting from PlayData's progress time;
        // live acts only while playing and restarts only on platform 1.
        if (playData != null && playData.getCurrentStream() == stream) {
            return;
        }
        if (playType == 2) {
            if (device.hsPlayerDevicePlatform() == 1) {
                int deviceType = getDevice().hsPlayerDeviceType();
                if (!(deviceType == 1
                        || deviceType == 17)) {
                    stop();
                    playData.setCurrentStream(stream);
                    device.setStream(stream);
                    switchStream(stream);
                    start(playData.getPlaybackProcessTime());
                } else {
                    return;
                }
            }
        } else {
            if ((playState & 4) > 0) {
                playData.setCurrentStream(stream);
                device.setStream(stream);
                switchStream(stream);
                if (device.hsPlayerDevicePlatform() == 1) {
                    stop();
                    start();
                }
            }
        }
    }

    public HsDevice getDevice() {
        return device;
    }

    public PlayData getPlayData() {
        return playData;
    }

    public int getPlayState() {
        return playState;
    }

    public String getPlayTypeString() {
        return playTypeString;
    }

    public void setPlayTypeString(String playTypeString) {
        this.playTypeString = playTypeString;
    }

    /**
     * These helpers read the bits from the last onPlayerStateChange call.
     */
    boolean isPlaying() {
        return (playState & 4) > 0;
    }

    boolean isPlayingOrLoading() {
        return (playState & 2) > 0
                || (playState & 4) > 0;
    }

    boolean isRecording() {
        return (playState & 0x40) > 0;
    }

    boolean isTalking() {
        return (playState & 0x20) > 0
                || (playState & 0x80) > 0;
    }

    boolean isVolume() {
        return (playState & 0x10) > 0;
    }

    public int getPosition() {
        return position;
    }

    public long getStartRecordTime() {
        return startRecordTime;
    }

    /**
     * Returns the list itself, whose contents change as callbacks arrive.
     */
    public List<TVideoFile> getVideoFiles() {
        return tVideoFiles;
    }

    public void setShouldHandlePageCmd(boolean shouldHandlePageCmd) {
        this.shouldHandlePageCmd = shouldHandlePageCmd;
    }

    public void setShouldUpdatePlayData(boolean shouldUpdatePlayData) {
        this.shouldUpdatePlayData = shouldUpdatePlayData;
    }

    /**
     * MP4_FILE names the recordings and IMG_FILE names the images that this class writes.
     */
    public static final String MP4_FILE = ".mp4";
    public static final String IMG_FILE = ".jpeg";
    public static final String H264_FILE = ".h264";

}
