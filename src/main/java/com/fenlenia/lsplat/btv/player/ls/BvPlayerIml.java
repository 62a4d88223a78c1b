/*
 * Plays a device's live or recorded video stream through an IjkMediaPlayer and drives a player
 * status from player and native events. start() and start(long) collect device fields into a
 * query-string URL, or use an external link instead. toStartPlay waits if a restart comes right
 * after stop, and toStartPlayIml creates or resets the player, then builds the view and calls
 * setData on the HsPlayerControl queue. setData passes the URL through the HTTP proxy cache to
 * prepareAsync. NativeHandler messages are matched to this instance by the hash of ftag or by
 * device id, and are then handled here or forwarded to subclasses through onChildHandleMsg.
 */
package com.fenlenia.lsplat.btv.player.ls;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import com.fh.lib.GLFrameRenderer;
import com.fh.lib.GLFrameSurface;
import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.btv.player.ls.view.IRenderView;
import com.fenlenia.lsplat.core.sapi.log.HSLog;
import com.fenlenia.lsplat.hsplayer.PlayerIml;
import com.mellaza.player.R;
import com.mellaza.player.iml.HttpProxyIml;
import com.mellaza.player.protocol.LSPrivateProtocolIml;
import com.mellaza.player.wrapper.NativeHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * @Description base class for player
 */
public abstract class BvPlayerIml extends PlayerIml {

    private static final Logger LOG = LoggerFactory.getLogger("BvPlayerIml");

    private int mediaPort = 0;

    /**
     * URL given to the player: either externalLinksUrl or the one built by createUrl. Both start
     * methods assign it before toStartPlay, so setData always reads the current session's value.
     */
    private String url;
    /**
     * When non-empty, both start methods skip URL building and setData skips the proxy, passing
     * this value straight to the player.
     */
    private String externalLinksUrl;
    /**
     * Created once by initMediaPlayer and reset on later starts. Only release sets it back to
     * null, which is why most methods check it before use.
     */
    private IjkMediaPlayer mediaPlayer;

    /**
     * In VR mode this is the hidden view from the VR layout; otherwise it is a new zoom view made
     * on every start. Snapshots and size changes go through it.
     */
    private MyZoomTextureView textureView;
    /**
     * Returned by getPlayView. It is the VR root layout or the texture view, and stays null until
     * the posted runnable in toStartPlayIml has run.
     */
    private View playerView;

    private int stream = 1;
    /**
     * True only between a startRecord on a playing player and the next stopRecord or release.
     */
    private boolean isRecording = false;

    /**
     * Static, so one value is shared by every instance. setIjkPlayerAttr turns it into 1 or 0 for
     * all four mediacodec options.
     */
    public static boolean shouldSupportMediaCodec = true;

    /**
     * -1 means the stream is not yet known, and getCurrentStream then fills it in from the device.
     */
    private int currentStream = -1;

    /**
     * Loads the value lazily. If the device call throws, the field stays -1, so the next call
     * tries again. The result becomes the "si" URL parameter and the "stream_id" in audio
     * commands.
     */
    public int getCurrentStream() {
        if (currentStream < 0) {
            try {
                currentStream = getDevice().hsPlayerStream();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return currentStream;
    }

    /**
     * switchStream only stores the value here. It takes effect on the next start, which reads it
     * through getCurrentStream when building the URL.
     */
    public void setCurrentStream(int currentStream) {
        this.currentStream = currentStream;
    }

    /**
     * Set by stop only when a player exists. toStartPlay compares it with the clock to spot a
     * restart less than 1000 ms later.
     */
    private long stopTime = 0;

    /**
     * Device type 9 sends toStartPlayIml down the VR layout and GL renderer path, and makes the
     * first-frame handler resize the GL frame.
     */
    private boolean isVr() {
        return getDevice().hsPlayerDeviceType() == 9;
    }

    /**
     * need override the func
     */
    public void onInitMediaPlayer(IjkMediaPlayer ijkMediaPlayer) {

    }

    /**
     * Hook called at the end of every info event, after the base volume and first-frame handling.
     * The default does nothing.
     */
    public void onMediaPlayerInfo(IMediaPlayer iMediaPlayer, int what, int extra) {

    }

    @Override
    public void start() {
        // Clearing the last accepted timestamp lets PLAY_TIME messages from the new session
        // through, even if they are older than the previous session's last one.
        lastProcessSendTime = 0;
        if (!TextUtils.isEmpty(externalLinksUrl)) {
            url = externalLinksUrl;
            toStartPlay();
            return;
        }
        // A HashMap gives no fixed key order, so parameter order in the URL can vary. Example: a
        // device on channel 1 yields ch=0.
        Map<String, Object> params = new HashMap<>();
        /**0、live 1、playback*/
        params.put("pt", 0);
        params.put("dev", getDevice().hsPlayerDevicePlatformId());
        /*设备直播通道从0开始，大多数应用层的从1开始*/
        params.put("ch", getDevice().hsPlayerDeviceChannel() - 1);
        params.put("us", getDevice().hsPlayerDeviceAccount());
        // The password is stored in DevicePasswordManager under the platform id instead of being
        // placed in the URL, which carries only the account.
        DevicePasswordManager.getInstance().add(getDevice().hsPlayerDevicePlatformId(), getDevice().hsPlayerDevicePassword());
        params.put("si", getCurrentStream());

        // ip and port are added whenever the IP is non-empty. isLocalDevice also requires a port
        // above 0, so a URL can carry a port of 0.
        if (!TextUtils.isEmpty(getDevice().hsPlayerDeviceIP())) {
            params.put("ip", getDevice().hsPlayerDeviceIP());
            params.put("port", getDevice().hsPlayerDevicePort());
        }

        url = createUrl(params);
        toStartPlay();
    }

    @Override
    public void start(long startTime) {
        // Same timestamp reset as the live start, for the same reason.
        lastProcessSendTime = 0;
        if (!TextUtils.isEmpty(externalLinksUrl)) {
            url = externalLinksUrl;
            toStartPlay();
            return;
        }
        // A zero start or end time falls back to the local day of startTime. Example: startTime at
        // 14:30:12.345 gives st at 00:00:00.000 that day. et becomes 23:59:59.345, because only
        // hour, minute and second are replaced, so the milliseconds stay those of startTime.
        long st = getDevice().hsPlaybackStartTime();
        long et = getDevice().hsPlaybackEndTime();
        if (st == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            st = calendar.getTimeInMillis();
        }
        if (et == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            et = calendar.getTimeInMillis();
        }
        // The position to play from is the device's play time when positive; otherwise it is the
        // startTime argument.
        long ct = getDevice().hsPlaybackPlayTime() > 0 ? getDevice().hsPlaybackPlayTime() : startTime;
        Map<String, Object> params = new HashMap<>();
        params.put("pt", 1);
        params.put("dev", getDevice().hsPlayerDevicePlatformId());
        /*设备直播通道从0开始，大多数应用层的从1开始*/
        params.put("ch", getDevice().hsPlayerDeviceChannel() - 1);
        params.put("us", getDevice().hsPlayerDeviceAccount());
        DevicePasswordManager.getInstance().add(getDevice().hsPlayerDevicePlatformId(), getDevice().hsPlayerDevicePassword());
        params.put("si", getCurrentStream());
        params.put("st", st);
        params.put("et", et);
        params.put("ct", ct);//record实际开始播放的时间
        params.put("ft", getDevice().hsPlayerPlaybackFileType());//文件类型
        params.put("zt", getDevice().hsPlaybackTimeZone());//时区
        // An event id adds "ev" and sets the flag read by isShouldQueryEventId. Nothing in this
        // class sets the flag back to false.
        if (!TextUtils.isEmpty(getDevice().hsPlaybackEventId())) {
            params.put("ev", getDevice().hsPlaybackEventId());
            shouldQueryEventId = true;
        }

        if (!TextUtils.isEmpty(getDevice().hsPlayerDeviceIP())) {
            params.put("ip", getDevice().hsPlayerDeviceIP());
            params.put("port", getDevice().hsPlayerDevicePort());
        }
        url = createUrl(params);
        toStartPlay();
    }

    /**
     * Joins the entries as key=value pairs separated by '&' after a fixed base URL, with no '&'
     * before the first pair. Values use their string form unencoded. Example: {pt=0, ch=0} gives
     * base?pt=0&ch=0 in the map's iteration order.
     */
    private String createUrl(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder("http://player.example?");
        boolean isFirst = true;
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append('&');
            }
            sb.append(key);
            sb.append('=');
            sb.append(params.get(key));
        }
        return sb.toString();
    }

    /**
     * Runs inside the runnable posted by toStartPlayIml, after initMediaPlayer. On the reset path
     * initMediaPlayer returns before setPlayerAttr, so the setPlayerAttr call here is what applies
     * options to a reused player. Any failure reports status 8.
     */
    private void setData() {
        updateIjkPlayerAttr();
        if (!TextUtils.isEmpty(externalLinksUrl)) {
            try {
                mediaPlayer.setDataSource(url);
                setPlayerAttr();
                // Set again after setPlayerAttr, so soundtouch stays 1 even if onInitMediaPlayer
                // changed it.
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1L);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                changeStatus(8);
            }
            return;
        }
        try {
            // Non-external URLs go through the proxy cache server. An empty proxy URL ends the
            // attempt with status 8 before any data source is set.
            String targetUrl = HttpProxyIml.getInstance().getHttpProxyCacheServer().getProxyUrl(url, false);
            if (TextUtils.isEmpty(targetUrl)) {
                android.util.Log.d("BvPlayerIml", "debug targetUrl is NULL");
                changeStatus(8);
                return;
            }
            mediaPlayer.setDataSource(targetUrl);
            setPlayerAttr();
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1L);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            changeStatus(8);
        }
    }

    /**
     * ftag is built once from the serial number and the 0-based channel, for example "SN:0" for
     * channel 1. Its hash code later identifies this player in NativeHandler messages.
     */
    private void toStartPlay() {
        if (TextUtils.isEmpty(ftag)) {
            ftag = getDevice().hsPlayerDeviceSerialNumber() + ":" + getChannel();
        }
        // A first start runs at once. A start within 1000 ms of stop shows status 2 now and runs
        // 500 ms later on NativeHandler's handler. Example: stop at t and start at t+300 gives the
        // player start at t+800.
        if (mediaPlayer == null) {
            toStartPlayIml();
        } else {
            // restarting right after a stop is delayed a little
            if ((System.currentTimeMillis() - stopTime) < 1000) {
                changeStatus(2);
                NativeHandler.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toStartPlayIml();
                    }
                }, 500);
            } else {
                toStartPlayIml();
            }
        }
    }

    /**
     * Status 2 is set, the player is created or reset and the native listener is registered at
     * once. View creation and setData wait for the runnable posted to HsPlayerControl with
     * argument 3. release removes the listener again.
     */
    private void toStartPlayIml() {
        changeStatus(2);
        initMediaPlayer();
        NativeHandler.getInstance().addHandleMsgListener(nativeMsgListener);

        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // VR path: the layout supplies a hidden texture view, which is handed to the GL
                // renderer, and a real GL surface. isPlayer stays false until the first rendered
                // frame sets it true.
                if (isVr()) {
                    vrRootView = View.inflate(HsPlayerControl.getInstance().getApplicationContext(), R.layout.hs_vr_player_root_layout, null);
                    textureView = vrRootView.findViewById(R.id.play_view_hide);
                    surfaceView = vrRootView.findViewById(R.id.play_view_real);
                    playerView = vrRootView;
                    try {
                        surfaceView.getFrameRender().setMyTextureView(textureView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GLFrameRenderer.isPlayer = false;
                    surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                        @Override
                        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                        }

                        @Override
                        public void surfaceCreated(SurfaceHolder holder) {
                        }

                        @Override
                        public void surfaceDestroyed(SurfaceHolder holder) {
                        }
                    });
                } else {
                    // Non-VR path: a new zoom view is made on every start, so callers must fetch
                    // getPlayView again after each start.
                    textureView = new MyZoomTextureView(HsPlayerControl.getInstance().getApplicationContext());
                    playerView = textureView;
                    LOG.debug("MyZoomTextureView create");
                    Log.d("MyZoomTextureView", "MyZoomTextureView create");
                    handleVideoScalingMode();
                }

                // When the surface exists it is bound to the player. If the player is not playing
                // and status has bit 0x100, the status is posted again unchanged, and the player
                // is started and then paused 500 ms later. Without that bit the status returns to
                // 2.
                textureView.addRenderCallback(new IRenderView.IRenderCallback() {

                    @Override
                    public void onSurfaceCreated(IRenderView.ISurfaceHolder holder, int width, int height) {
                        Log.d("MyZoomTextureView", "MyZoomTextureView onSurfaceCreated");
                        holder.bindToMediaPlayer(mediaPlayer);
                        mediaPlayer.setScreenOnWhilePlaying(true);
                        if (!mediaPlayer.isPlaying()) {
                            int status = getStatus();
                            if ((status & 0x100) > 0) {
                                changeStatus(status);
                                mediaPlayer.start();
                                textureView.postDelayed(() -> mediaPlayer.pause(), 500);
                            } else {
                                changeStatus(2);
                            }
                        }
                    }

                    @Override
                    public void onSurfaceChanged(IRenderView.ISurfaceHolder holder, int format, int width, int height) {
                        Log.d("MyZoomTextureView", "MyZoomTextureView onSurfaceChanged");
                    }

                    @Override
                    public void onSurfaceDestroyed(IRenderView.ISurfaceHolder holder) {
                        Log.d("MyZoomTextureView", "MyZoomTextureView onSurfaceDestroyed");
                    }
                });
                // Called after the render callback is registered, so the surface binding and
                // prepareAsync can complete in either order.
                setData();
            }
        }, 3);
    }

    /**
     * Sends the stop-audio command on HsPlayerControl queue 1. A local device (see isLocalDevice)
     * sends dev_type 1 plus its IP and port; any other device sends dev_type 0. Exceptions are
     * only printed.
     */
    void closeHook() {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject mJsonObject = new JSONObject();
                    mJsonObject.put("cmd", "cmd_stop_live_audio");
                    mJsonObject.put("device_id", getDevice().hsPlayerDevicePlatformId());
                    /*设备直播通道从0开始，大多数应用层的从1开始*/
                    mJsonObject.put("channel_id", getDevice().hsPlayerDeviceChannel() - 1);
                    mJsonObject.put("stream_id", getCurrentStream());
                    int dev_type = 0;
                    if (isLocalDevice()) {
                        dev_type = 1;
                        mJsonObject.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        mJsonObject.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    }
                    LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), mJsonObject.toString(), dev_type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1);
    }

    /**
     * The player is stopped but kept, so a later start resets and reuses it. The stop-audio
     * command and the subclass close command are posted, while status 1 is set at once and
     * triggers the one-time closed notice in changeStatus.
     */
    @Override
    public void stop() {
        if (mediaPlayer != null) {
            stopTime = System.currentTimeMillis();
            mediaPlayer.stop();
        }
        closeHook();
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                sendCloseCmdIml();
            }
        }, 1);
        changeStatus(1);
    }

    /**
     * Does nothing unless the player is playing. The picture comes from the texture view, so it
     * has the view's size rather than the video's.
     */
    @Override
    public void takePhoto(File file) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            snapshotByTextureView(file);
        }
    }

    /**
     * Only a playing player starts recording. ret is only logged; isRecording and status bit 0x40
     * are set whatever its value.
     */
    @Override
    public void startRecord(File file) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            isRecording = true;
            int ret = mediaPlayer.startRecord(file.getAbsolutePath());
            LOG.debug("startRecord debug record startRecord ret = " + ret + " file = " + file.getAbsolutePath());
            changeStatus(getStatus() | 0x40);
        }
    }

    /**
     * The flag and bit 0x40 are cleared even when no player exists.
     */
    @Override
    public void stopRecord() {
        if (mediaPlayer != null) {
            int ret = mediaPlayer.stopRecord();
            LOG.debug("stopRecord debug record startRecord ret = " + ret);
        }
        isRecording = false;
        changeStatus(getStatus() & (~0x40));
    }

    /**
     * Sends the play-audio command on a new thread. It has the same JSON shape and local-device
     * rule as closeHook.
     */
    private void sendVolumeCmd() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject mJsonObject = new JSONObject();
                try {
                    mJsonObject.put("cmd", "cmd_play_live_audio");
                    mJsonObject.put("device_id", getDevice().hsPlayerDevicePlatformId());
                    /*设备直播通道从0开始，大多数应用层的从1开始*/
                    mJsonObject.put("channel_id", getDevice().hsPlayerDeviceChannel() - 1);
                    mJsonObject.put("stream_id", getCurrentStream());
                    int dev_type = 0;
                    if (isLocalDevice()) {
                        dev_type = 1;
                        mJsonObject.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        mJsonObject.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    }
                    LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), mJsonObject.toString(), dev_type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Sound on needs a player and then sets bit 0x10. Sound off clears the bit even without a
     * player. The info listener later reapplies the volume from this bit.
     */
    @Override
    public void switchSoundOn() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(100, 100);
            changeStatus(getStatus() | 0x10);
        }
    }

    @Override
    public void switchSoundOff() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0, 0);
        }
        changeStatus(getStatus() & (~0x10));
    }

    @Override
    public void switchStream(int stream) {
        setCurrentStream(stream);
    }

    @Override
    public void setRate(int rate) { }

    /**
     * Hook called first in setData, before the data source is set. It does nothing here.
     */
    public void updateIjkPlayerAttr() { }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null)
            return mediaPlayer.isPlaying();
        else
            return false;
    }

    /**
     * Bit 2 is set while a start is in progress (status 2). The native listener uses this to
     * decide whether to report session_status errors.
     */
    @Override
    public boolean isLoading() {
        return (getStatus() & 2) > 0;
    }

    /**
     * Returns false here, so setIjkPlayerAttr chooses packet-buffering 0 unless a subclass
     * overrides this.
     */
    public boolean isPlayback() {
        return false;
    }

    /**
     * Always false after release, because the player reference is then null.
     */
    @Override
    public boolean isRecording() {
        if (mediaPlayer != null)
            return isRecording;
        else
            return false;
    }

    /**
     * Pausing and replaying change no status bits.
     */
    @Override
    public void pause() {
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

    @Override
    public void rePlay() {
        if (mediaPlayer != null)
            mediaPlayer.start();
    }

    /**
     * 130, 132 and 136 map to speeds 0.5, 0.25 and 0.125; any other rate is used directly as the
     * speed, for example 2 gives 2.0. The raw rate and the ftag hash are then sent as
     * PLAYBACK_RATE_MSG. Nothing happens without a player.
     */
    public void setPlayerRate(int rate) {
        if (mediaPlayer != null) {
            float speed = rate;
            if (rate == 130) {
                speed = 0.5f;
            } else  if (rate == 132) {
                speed = 0.25f;
            } else  if (rate == 136) {
                speed = 0.125f;
            }
            HSLog.d("BvPlayerIml debug setRate rate = " + rate + " , speed = " + speed);
            mediaPlayer.setSpeed(speed);
            if (TextUtils.isEmpty(ftag)) {
                ftag = getDevice().hsPlayerDeviceSerialNumber() + ":" + getChannel();
            }
            Message msg = Message.obtain();
            msg.what = NativeHandler.PLAYBACK_RATE_MSG;
            msg.arg1 = ftag.hashCode();
            msg.arg2 = rate;
            NativeHandler.getInstance().sendMessage(msg);
        }
    }

    /**
     * Same rate-to-speed mapping as setPlayerRate, but no PLAYBACK_RATE_MSG is sent.
     */
    public void setPlayerRateOnly(int rate) {
        if (mediaPlayer != null) {
            float speed = rate;
            if (rate == 130) {
                speed = 0.5f;
            } else  if (rate == 132) {
                speed = 0.25f;
            } else  if (rate == 136) {
                speed = 0.125f;
            }
            HSLog.d("BvPlayerIml debug setRate rate = " + rate + " , speed = " + speed);
            mediaPlayer.setSpeed(speed);
        }
    }

    /**
     * After release the player reference is null, so the next start creates a new player and
     * attaches its listeners again.
     */
    @Override
    public void release() {
        super.release();
        NativeHandler.getInstance().removeHandleMsgListener(nativeMsgListener);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            isRecording = false;
            mediaPlayer = null;
        }
        changeStatus(8);
    }


    /**
     * Starts true and becomes true again on any status other than 1 or 8. So in a run of 1 and 8
     * statuses only the first sends a notice: for example, stop (1) followed by release (8) sends
     * a single CLOSED_NOTIFY_MSG.
     */
    private boolean shouldSendCloseMsg = true;

    /**
     * Status 1 or 8 also clears the last accepted timestamp. super.changeStatus runs even if
     * sending the notice throws.
     */
    @Override
    public void changeStatus(int status) {
        try {
            if (status == 1 || status == 8) {
                lastProcessSendTime = 0;
                if (shouldSendCloseMsg) {
                    shouldSendCloseMsg = false;
                    if (TextUtils.isEmpty(ftag)) { //如果播放时间比较早，ftag可能为空
                        ftag = getDevice().hsPlayerDeviceSerialNumber() + ":" + getChannel();
                    }
                    Message msg = Message.obtain();
                    msg.what = NativeHandler.CLOSED_NOTIFY_MSG;
                    msg.arg1 = ftag.hashCode();
                    NativeHandler.getInstance().sendMessage(msg);
                }
            } else {
                shouldSendCloseMsg = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.changeStatus(status);
    }

    /**
     * Messages from the shared NativeHandler can belong to other players, so each case matches the
     * ftag hash or the device id before acting.
     */
    private NativeHandler.NativeMsgListener nativeMsgListener = new NativeHandler.NativeMsgListener() {

        @Override
        public void onHandleMsg(Message msg) {
            switch (msg.what) {
                // A matching close message sends the stop-audio command and sets status 1, without
                // calling stop on the player.
                case NativeHandler.CLOSE_MSG:
                    if (TextUtils.isEmpty(ftag)) { //如果播放时间比较早，ftag可能为空
                        ftag = getDevice().hsPlayerDeviceSerialNumber() + ":" + getChannel();
                    }
                    if (msg.arg1 == ftag.hashCode()) {
                        closeHook();
                        changeStatus(1);
                    }
                    break;
                // PLAY_TIME messages are dropped while not playing. A long in obj must not be
                // older than the last accepted one. Example: with the last at 5000, 4000 is
                // dropped, while 6000 is stored and forwarded. An obj that is not a long throws,
                // the error is printed and the message is still forwarded.
                case NativeHandler.IPC_AUDIO_SAMPLE_RATE_RESPONSE_MSG:
                case NativeHandler.PLAY_TIME_MSG:
                    if (msg.what == NativeHandler.PLAY_TIME_MSG && !isPlaying()) {
                        break;
                    }
                    if (TextUtils.isEmpty(ftag)) { //如果播放时间比较早，ftag可能为空
                        ftag = getDevice().hsPlayerDeviceSerialNumber() + ":" + getChannel();
                    }
                    if (msg.arg1 == ftag.hashCode()) {
                        if (msg.obj != null) {
                            try {
                                long timeStamp = (long) msg.obj;
                                if (timeStamp < lastProcessSendTime) {
                                    return;
                                }
                                lastProcessSendTime = timeStamp;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        onChildHandleMsg(msg);
                    }
                    break;
                // obj holds a JSON string. For a login notice without percent 100 and code 0, a
                // local device stops on a code of 200 or more, and any other device stops on a
                // code below 200. The login check comes before the device id filter.
                case NativeHandler.NOTIFICATION_MSG:
                    try {
                        String json = (String) msg.obj;
                        JSONObject rootJson = new JSONObject(json);
                        String type = rootJson.optString("type");
                        String deviceId = rootJson.optString("device_id");
                        int channel = rootJson.optInt("channel_id");
                        int code = rootJson.optInt("code");

                        if ("login".equals(type)) {
                            JniResponseBean mJniResponseBean = new JniResponseBean();
                            mJniResponseBean.getPaserResponse(json);
                            if (!(mJniResponseBean.getPercent() == 100 && mJniResponseBean.getResponseCode() == 0)) {
                                if (isLocalDevice()) {
                                    if (mJniResponseBean.getResponseCode() >= 200) {
                                        stop();
                                    }
                                } else {
                                    if (mJniResponseBean.getResponseCode() < 200) {
                                        stop();
                                    }
                                }
                            }
                        }

                        // Everything below the login check needs a matching device id. While
                        // loading, a session_status with a non-zero code becomes a play error, and
                        // the message ends there either way.
                        if (!TextUtils.equals(deviceId, getDevice().hsPlayerDevicePlatformId())) {
                            return;
                        }

                        if ("session_status".equals(type) && isLoading()) {
                            if (code != 0) {
                                postPlayError(code);
                            }
                            return;
                        }

                        // nvr_voice_talk_status is forwarded before the channel filter, so it
                        // reaches the subclass for any channel of the device.
                        if (TextUtils.equals("nvr_voice_talk_status", type)) {
                            onChildHandleMsg(msg);
                            return;
                        }

                        // channel_id is compared with the 0-based getChannel, so channel 1 in the
                        // app matches channel_id 0.
                        if (!(deviceId.equals(getDevice().hsPlayerDevicePlatformId()) && getChannel() == channel)) {
                            return;
                        }

                        // Forwarded only when checkNeedSettingInfo is true, which it is not in
                        // this class.
                        if ("get_param".equals(type) || "set_param".equals(type)) {
                            //通道区分
                            if (checkNeedSettingInfo()) {
                                onChildHandleMsg(msg);
                            }
                            return;
                        }

                        if ("record_search".equals(type)) {
                            if (code != 0) {
                                postPlayError(code);
                                return;
                            }
                            onChildHandleMsg(msg);
                            return;
                        }

                        // An audio error and PTZ codes 701 to 703 become action errors. For
                        // percent messages, a non-zero code becomes a play error, percent 0 is
                        // dropped and anything else is forwarded. Unlisted types are ignored.
                        if ("live_audio_status".equals(type)) {
                            if (code != 0) {
                                postActionError(code);
                            }
                        } else if ("ptz_status".equals(type)) {
                            if (code == 701 || code == 702 || code == 703) {
                                postActionError(code);
                            }
                        } else if ("voice_talk_status".equals(type)) {
                            onChildHandleMsg(msg);
                        } else if ("variable_record".equals(type)) {
                            onChildHandleMsg(msg);
                        } else if ("pause_record".equals(type)) {
                            onChildHandleMsg(msg);
                        } else if ("resume_record".equals(type)) {
                            onChildHandleMsg(msg);
                        } else if ("live_playing_percent".equals(type)
                                || "record_playing_percent".equals(type)) {
                            if (code != 0) {
                                postPlayError(code);
                                return;
                            }
                            int percent = rootJson.optInt("percent");
                            if (percent == 0) {
                                return;
                            }
                            onChildHandleMsg(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    abstract void sendPlayCmd();

    abstract void sendCloseCmdIml();

    abstract void onChildHandleMsg(Message msg);


    /**
     * A play error puts the code in the second listener argument and 0 in the third, while
     * postActionError uses the opposite order. With no listener set, the error is dropped.
     */
    void postPlayError(int errorCode) {
        if (getOnErrorListener() != null) {
            getOnErrorListener().onError(this, errorCode, 0);
        }
    }

    void postActionError(int errorCode) {
        if (getOnErrorListener() != null) {
            getOnErrorListener().onError(this, 0, errorCode);
        }
    }

    @Override
    public View getPlayView() {
        return playerView;
    }

    private GLFrameSurface surfaceView;
    private View vrRootView;

    /**
     * Non-null only after a VR start has built its layout.
     */
    public GLFrameSurface getVRView() {
        return surfaceView;
    }

    public IjkMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * A device counts as local only with a non-empty IP and a port above 0. This selects dev_type
     * 1 in commands and flips the login stop rule.
     */
    boolean isLocalDevice() {
        return !TextUtils.isEmpty(getDevice().hsPlayerDeviceIP()) && getDevice().hsPlayerDevicePort() > 0;
    }

    public String getExternalLinksUrl() {
        return externalLinksUrl;
    }

    public void setExternalLinksUrl(String externalLinksUrl) {
        this.externalLinksUrl = externalLinksUrl;
    }

    /**
     * The bitmap is sized to the video. The frame-copy result is only logged and the file is
     * written either way.
     */
    private void snapshotByMediaPlayer(File imgFile) {
        if (imgFile != null && mediaPlayer != null && mediaPlayer.isPlaying()) {
            Bitmap bitmap = Bitmap.createBitmap(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(),
                    Bitmap.Config.ARGB_8888);
            boolean ret = mediaPlayer.getCurrentFrame(bitmap);
            LOG.debug("snapshotByMediaPlayer debug snapshot getCurrentFrame ret = " + ret);
            saveBitmapToFile(bitmap, imgFile);
        }
    }

    /**
     * Writes only when the file, the view and a playing player all exist.
     */
    private void snapshotByTextureView(File imgFile) {
        if (imgFile != null) {
            if (textureView != null && mediaPlayer != null && mediaPlayer.isPlaying()) {
                Bitmap bitmap = textureView.getBitmap();
                saveBitmapToFile(bitmap, imgFile);
            }
        }
    }

    /**
     * Writes a JPEG at quality 100. Any failure, including a null bitmap, is printed, and the
     * stream is closed in finally.
     */
    private void saveBitmapToFile(Bitmap bitmap, File imgFile) {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(imgFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception ignored) {
                }
            }

        }
    }

    /**
     * A reused player is only reset and muted. The listeners and setPlayerAttr are applied only
     * when the player is first created, and setData covers the options in the reuse case.
     */
    private void initMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.setVolume(0, 0);
            return;
        }
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setLogEnabled(HSLog.enable());
        mediaPlayer.setVolume(0, 0);
        mediaPlayer.setScreenOnWhilePlaying(true);
        // Playback resumes after every seek, and the prepared listener starts playback as soon as
        // preparation ends.
        mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                mp.start();
            }
        });
        mediaPlayer.setOnPreparedListener(iMediaPlayer -> iMediaPlayer.start());
        mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                android.util.Log.d("BvPlayerIml", "player info i = " + what + " , k = " + extra);
                // On the first rendered frame, VR mode resizes the GL frame on the HsPlayerControl
                // queue. Status 4 is set only when a first-frame listener exists.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (isVr()) {
                        HsPlayerControl.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                surfaceView.getFrameRender().refreshFrameSize(mediaPlayer.getVideoWidth(),
                                        mediaPlayer.getVideoHeight());
                                GLFrameRenderer.isPlayer = true;
                                setVRMode(0);
                            }
                        }, 3);
                    }
                    if (getOnRenderedFirstFrameListener() != null) {
                        getOnRenderedFirstFrameListener().onRenderedFirstFrame();
                        changeStatus(4);
                    }
                } else if (what == 10003 ||
                        (what == 8 && extra == 8)
                ) {
                    if ((getStatus() & 0x10) > 0) {
                        iMediaPlayer.setVolume(100, 100);
                    } else {
                        iMediaPlayer.setVolume(0, 0);
                    }
                }
                onMediaPlayerInfo(iMediaPlayer, what, extra);
                return false;
            }

            @Override
            public boolean onInfoSEI(IMediaPlayer player, int what, int extra, String info) {
                return false;
            }
        });
        // Both an error and playback completion report status 8, which also sends the one-time
        // closed notice.
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                LOG.debug("player error i = " + what + " , k = " + extra);
                changeStatus(8);
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                changeStatus(8);
            }
        });
        // The field's type is MyZoomTextureView, so the instanceof check is true whenever a view
        // exists. The new size and aspect then update the view's scaling.
        mediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                if (textureView instanceof MyZoomTextureView) {
                    textureView.setVideoSize(width, height);
                    textureView.setVideoSampleAspectRatio(sar_num, sar_den);
                    handleVideoScalingMode();
                }
            }
        });
        setPlayerAttr();
    }

    /**
     * Base options are applied first and the subclass hook second, so onInitMediaPlayer can
     * override them.
     */
    private void setPlayerAttr() {
        if (mediaPlayer == null) {
            return;
        }
        setIjkPlayerAttr();
        onInitMediaPlayer(mediaPlayer);
    }

    /**
     * Relies on mediaPlayer being non-null, which holds when it is called through setPlayerAttr.
     * analyzeduration is 10000 and probesize is 10 * 1024 = 10240.
     */
    public void setIjkPlayerAttr() {
        int useMediacodec = 0;
        if (shouldSupportMediaCodec) {
            useMediacodec = 1;
        }
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-position-notify", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", useMediacodec);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", useMediacodec);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", useMediacodec);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", useMediacodec);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "fastseek");
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
        if (isPlayback()) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 1L);
        } else {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
        }
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "sync-av-start", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1L);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 10000); //The time frame used by the player to initially access the network stream.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 1024*10); //Limits the scope of ff_read_frame_internal(), used by lavf when first reading the network stream
    }

    /**
     * Empty until it is first needed, then fixed for the object's life. Every message match
     * compares against its hashCode.
     */
    private String ftag = "";

    /**
     * Converts the app's 1-based channel to the device's 0-based one, for example 3 gives 2.
     * Without a device it returns 0.
     */
    int getChannel() {
        if (getDevice() != null) {
            return getDevice().hsPlayerDeviceChannel() - 1;
        }
        return 0;
    }

    /**
     * Hook that gates get_param and set_param forwarding. It returns false here.
     */
    boolean checkNeedSettingInfo() {
        return false;
    }

    public String getFtag() {
        return ftag;
    }

    /**
     * Scaling mode 1 selects aspect ratio 3 and any other mode selects 0. Nothing happens before
     * the view exists.
     */
    private void handleVideoScalingMode() {
        if (textureView instanceof MyZoomTextureView) {
            if (getVideoScalingMode() == 1) {
                textureView.setAspectRatio(3);
            } else {
                textureView.setAspectRatio(0);
            }
        }
    }

    private boolean shouldQueryEventId = false;

    public boolean isShouldQueryEventId() {
        return shouldQueryEventId;
    }

    /**
     * Newest accepted native timestamp. It is cleared on every start and on status 1 or 8.
     */
    private long lastProcessSendTime = 0;
}
