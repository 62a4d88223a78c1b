/*
 * Streams live or recorded video from a device into the proxy cache as a Source, driven by JSON
 * commands sent through LSPrivateProtocolIml and frames read from FrameQueue. The constructor
 * parses the URL query into PlayerParams, open registers a NativeHandler listener, creates the
 * frame connection and sends the play command, then waits up to 20 s for the first-frame notice.
 * Native messages then drive a small state machine in changePlayState: search results start
 * playback, error codes trigger reconnects or the end, and "file_end" moves to the next recorded
 * segment. read drains queued frames piecewise into the caller's buffer and, during playback,
 * posts play-time messages. close disconnects, sends the stop command and shuts the single-thread
 * command executor.
 */
package com.mellaza.player.wrapper;

import android.os.Message;
import android.text.TextUtils;

import com.fenlenia.lsplat.btv.player.ls.DevicePasswordManager;
import com.fenlenia.lsplat.core.sapi.log.HSLog;
import com.mellaza.player.protocol.LSPrivateProtocolIml;
import com.mellaza.player.videocache.Preconditions;
import com.mellaza.player.videocache.ProxyCacheException;
import com.mellaza.player.videocache.Source;
import com.mellaza.player.videocache.SourceInfo;
import com.mellaza.player.videocache.sourcestorage.SourceInfoStorage;
import com.mellaza.player.videocache.sourcestorage.SourceInfoStorageFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 创建HsSdkSource音视频对象
 */
public class HsSdkSource implements Source {
    private static final Logger LOG = LoggerFactory.getLogger("HsSdkSource");
    static final int DEFAULT_BUFFER_SIZE = 8 * 1024;
    private final SourceInfoStorage sourceInfoStorage;
    private SourceInfo sourceInfo;
    /**
     * Set by parse, or to "255" for an audio-only source; it keys the FrameQueue connection, and
     * its hashCode is compared with msg.arg1 so native messages meant for other sources are
     * ignored.
     */
    private String ftag = "";  // deviceId:channel

    // 当前连接类型
    private int currentConnectType = -1;
    /**
     * Reconnect attempts made after "percent" errors; only ever incremented in this class, so the
     * cap of MAX_RECONNECT_SIZE applies across the source's whole lifetime, not per open.
     */
    private int currentConnectSize = 0;
    private long reconnectTimeMs = 0;
    private long seekToTimeMs = 0;

    /**
     * Bounds of the recording segment currently playing, in ms. They are set when a play or seek
     * command is built and by the SEEK_REQUEST_MSG reply, and "file_end" reads nowEndPlayTimePart
     * to pick the next segment.
     */
    private long nowStartPlayTimePart = 0;
    private long nowEndPlayTimePart = 0;

    private final PlayerParams playerParams;
    /**
     * Values written into the "cmd" field of the JSON commands; the seek command is the only one
     * sent without device credentials (see playbackCmd).
     */
    private static final String SEARCH_RECORD_CMD = "cmd_start_record_search";
    private static final String PLAY_RECORD_CMD = "cmd_play_record_stream";
    private static final String PLAY_LIVE_CMD = "cmd_play_live_video";
    private static final String SEEK_RECORD_CMD = "cmd_skip_record_stream";
    private static final String RESUME_RECORD_CMD = "cmd_continue_record_stream";
    private static final String STOP_RECORD_CMD = "cmd_stop_record_stream";
    private static final String STOP_LIVE_CMD = "cmd_stop_live_video";
    private long totalReadSize = 0;
    /**
     * Per-open connection from FrameQueue; read polls its frame queue, the listener marks its
     * first frame, and close destroys it and sets it to null.
     */
    private FrameQueue.PipedStreamItem pipedStreamItem;
    /**
     * Written under lock from listener, executor and handler threads but read without the lock by
     * open and read, hence volatile. Only INIT_STATE and END_STATE make open and read fail.
     */
    private volatile int playState = INIT_STATE;
    private static final int INIT_STATE = 0; // 初始状态
    private static final int SEND_PLAY_CMD_STATE = 1; // 开始发送播放指令状态
    private static final int SEND_SEARCH_CMD_STATE = 2; // 开始发送搜索指令状态
    private static final int RECONNECT_STATE = 3; // 开始重新连接状态
    private static final int SEEK_STATE = 4; // 快进状态
    private static final int END_STATE = 5; // 结束播放状态
    private final Object lock = new Object();
    /**
     * Released either by the first-frame notice or by END_STATE, then set to null, so only the
     * first of these signals counts and open stops waiting.
     */
    private CountDownLatch countDownLatch;
    /**
     * Upper bound in ms on how long open waits for the first frame.
     */
    private static final long TIME_OUT = 20000;

    /**
     * One worker thread, so commands reach the device in the order they were queued. close shuts
     * it down and sets it to null, after which execCmd drops commands.
     */
    private ExecutorService executors = Executors.newSingleThreadExecutor();
    /**
     * Encoding codes compared with FramePacket.getEncodeType in read when an audio frame carries
     * no usable sample rate.
     */
    private static final int AUDIO_AAC = 2;
    private static final int AUDIO_G711U = 3;
    private static final int AUDIO_G711A = 4;
    private static final int AUDIO_MP2 = 5;
    /**
     * True when the URL contains the fixed call prefix checked by the constructors. Such a source
     * skips parse, never changes playState and sends no commands.
     */
    private boolean isNvrAudioPlayer = false;
    /**
     * Holds the rest of the current frame between read calls when the caller's buffer is smaller
     * than the frame.
     */
    private ByteBuffer byteBuffer = null;
    /**
     * Raised from the listener thread and consumed by the next read, which then empties the frame
     * queue; volatile for that cross-thread handoff.
     */
    private volatile boolean shouldClearCacheFrame = false;
    private final static int MAX_RECONNECT_SIZE = 3;
    /**
     * Stays 0 until read sees the first audio frame. It is volatile because the sample-rate
     * request thread polls it.
     */
    private volatile int audioSampleRate = 0;
    /**
     * Set by PLAYBACK_RATE_MSG; values 8 and 16 switch read to the deferred play-time reporting.
     */
    private int playbackRate = 1;
    /**
     * Timestamp of the previous playback frame and the delay still owed to its play-time message;
     * both are reset in open and close so a new session starts with an immediate report.
     */
    private long lastTime = 0;
    private long lastDelay = 0;
    /**
     * Gets every message NativeHandler sends to its registered listeners. Each branch first checks
     * device, channel or ftag hash, then turns the message into a state change or a field update.
     */
    private final NativeHandler.NativeMsgListener nativeMsgListener = new NativeHandler.NativeMsgListener() {
        @Override
        public void onHandleMsg(Message msg) {
            // msg.obj holds a JSON string. Messages for other devices are dropped before any state
            // change.
            if (msg.what == NativeHandler.NOTIFICATION_MSG) { // SDK状态回调
                if (playerParams == null || isNvrAudioPlayer) {
                    return;
                }
                try {
                    String jsonString = (String) msg.obj;
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String type = jsonObject.optString("type");
                    String recvDeviceId = jsonObject.optString("device_id");
                    int recvChannel = jsonObject.optInt("channel_id");
                    if (!TextUtils.equals(recvDeviceId, playerParams.getDeviceId())) {
                        return;
                    }
                    int code = jsonObject.optInt("code");
                    // Checked before the channel filter, so a session status for this device
                    // applies whatever channel it names: code 0 sends the play command and any
                    // other code ends playback.
                    if (TextUtils.equals(type, "session_status")) {
                        if (code != 0) {
                            changePlayState(END_STATE);
                        } else {
                            changePlayState(SEND_PLAY_CMD_STATE);
                        }
                    }
                    // Every type handled below applies only to this source's own channel.
                    if (recvChannel != playerParams.getChannel()) {
                        return;
                    }

                    if (TextUtils.equals(type, "live_playing_percent")) { // 实时播放 百分比
                        jsonObject.optInt("dev_liveplay_code");
                        if (code != 0) {
                            // Only codes in isShouldReconnect's fixed set are retried, and at most
                            // three times: the counter goes 0→1→2→3, and a fourth failure sees 3
                            // and ends playback.
                            if (isShouldReconnect(code) && currentConnectSize < MAX_RECONNECT_SIZE) {
                                currentConnectSize++;
                                changePlayState(RECONNECT_STATE);
                            } else {
                                changePlayState(END_STATE);
                            }
                            return;
                        } else {
                            // Stored for the "p2p_status" branch, which decides from it whether a
                            // network recovery needs a reconnect.
                            if (jsonObject.has("connType")) {
                                int connType = jsonObject.optInt("connType");
                                currentConnectType = connType;
                            }
                        }

                    } else if (TextUtils.equals(type, "record_playing_percent")) { // 回放 百分比
                        if (code != 0) {
                            if (code != 0) {
                                if (isShouldReconnect(code) && currentConnectSize < MAX_RECONNECT_SIZE) {
                                    currentConnectSize++;
                                    changePlayState(RECONNECT_STATE);
                                } else {
                                    changePlayState(END_STATE);
                                }
                                return;
                            } else {
                                changePlayState(END_STATE);
                                return;
                            }
                        }
                    } else if (TextUtils.equals(type, "p2p_status")) { // P2P网络状态
                        HSLog.d("debug p2p_status HsSdkSource");
                        // Network status changes are ignored during playback; only live streams
                        // reconnect on them.
                        if (playerParams != null && playerParams.getPlayerType() == 1) { // 回放
                            HSLog.d("debug p2p_status HsSdkSource is playback,return");
                            return;
                        }
                        HSLog.d("debug p2p_status HsSdkSource run");
                        if (code == 0) { // 网络在线
                            // When the network reports online, a reconnect happens only if a
                            // connection type has been seen and it is neither 1 nor 4.
                            if (currentConnectType != -1 && currentConnectType != 1 && currentConnectType != 4) {
                                changePlayState(RECONNECT_STATE);
                            }
                        }
                    } else if (TextUtils.equals(type, "record_search")) { // 搜索结果
                        List<SearchTimeItem> timeItemList = null;
                        JSONArray dataArray = jsonObject.optJSONArray("data");
                        // A failed search or a reply without "data" ends playback, which also
                        // releases open's wait.
                        if (code != 0 || dataArray == null) {
                            changePlayState(END_STATE);
                            return;
                        }
                        // The list already held by PlayerParams is reused and cleared in place, so
                        // earlier results are replaced, not merged.
                        timeItemList = playerParams.getSearchTimeItemList();
                        if (timeItemList == null) {
                            timeItemList = new ArrayList<>();
                        }
                        timeItemList.clear();
                        long recordDuration = 0;
                        long currentTimeMs = System.currentTimeMillis();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject item = dataArray.optJSONObject(i);
                            SearchTimeItem timeItem = new SearchTimeItem();
                            // ST and ET are multiplied by 1000; if that product lies past the
                            // current time, it is divided back to the original value, so only
                            // values small enough to be seconds get scaled. Entries whose ST or ET
                            // is 0 are skipped.
                            long startTime = item.optLong("ST");
                            if (startTime != 0) {
                                startTime = startTime * 1000;
                                if (startTime > currentTimeMs) {
                                    startTime = startTime / 1000;
                                }
                                timeItem.setStartTime(startTime);
                                long endTime = item.optLong("ET");
                                if (endTime != 0) {
                                    endTime = endTime * 1000;
                                    if (endTime > currentTimeMs) {
                                        endTime = endTime / 1000;
                                    }
                                    // Sum of segment lengths in ms; for example segments of 60000
                                    // ms and 30000 ms give 90000, reported to FrameQueue as 90
                                    // seconds.
                                    recordDuration += (endTime - startTime);
                                    timeItem.setEndTime(endTime);
                                    timeItem.setTotalTime(item.optLong("TT"));
                                    int fileType = item.optInt("file_type", 4);
                                    timeItem.setFileType(fileType);

                                    timeItemList.add(timeItem);
                                }
                            }
                        }
                        int realDuration = (int) (recordDuration / 1000);
                        HSLog.d("pipe stream debug search playback video " + "duration " + "realDuration = " + realDuration);
                        FrameQueue.getInstance().setDuration(ftag, realDuration);
                        // With an event id, the short event list from getShortEventTime replaces
                        // the full results when it is non-empty. In every branch the stored list
                        // is sorted by ascending start time, and null entries compare as equal.
                        if (!TextUtils.isEmpty(playerParams.getEventId())) {
                            List<SearchTimeItem> shortEventTimeList = PlayerParams.getShortEventTime(timeItemList);
                            if (shortEventTimeList != null && shortEventTimeList.size() > 0) {

                                Collections.sort(shortEventTimeList,
                                        new Comparator<SearchTimeItem>() {
                                            public int compare(SearchTimeItem a, SearchTimeItem b) {
                                                if (a == null || b == null) {
                                                    return 0;
                                                }
                                                return Long.compare(a.getStartTime(), b.getStartTime());
                                            }
                                        });
                                playerParams.setSearchTimeItemList(shortEventTimeList);

                            } else {
                                Collections.sort(timeItemList,
                                        new Comparator<SearchTimeItem>() {
                                            public int compare(SearchTimeItem a, SearchTimeItem b) {
                                                if (a == null || b == null) {
                                                    return 0;
                                                }
                                                return Long.compare(a.getStartTime(), b.getStartTime());
                                            }
                                        });
                                playerParams.setSearchTimeItemList(timeItemList);
                            }
                        } else {
                            Collections.sort(timeItemList,
                                    new Comparator<SearchTimeItem>() {
                                        public int compare(SearchTimeItem a, SearchTimeItem b) {
                                            if (a == null || b == null) {
                                                return 0;
                                            }
                                            return Long.compare(a.getStartTime(), b.getStartTime());
                                        }
                                    });
                            playerParams.setSearchTimeItemList(timeItemList);
                        }
                        // Playback starts only after search results are stored. With a non-empty
                        // list this sends the play command; with an empty list playback ends.
                        if (timeItemList.isEmpty()) {
                            changePlayState(END_STATE);
                        } else {
                            changePlayState(SEND_PLAY_CMD_STATE);
                        }
                    } else if (TextUtils.equals(type, "file_end")) { // 当前文件播放结束
                        // Finds what to play after the segment that just ended. For each segment
                        // except the last, if nowEndPlayTimePart falls inside it, playback
                        // continues from there to its end; otherwise the next segment is used when
                        // it starts at or after that point and has non-zero length.
                        boolean isFindFileNext = false;
                        long nextStartTime = 0;
                        long nextEndTime = 0;
                        int nextFileType = 0;
                        List<SearchTimeItem> timeItemList = playerParams.getSearchTimeItemList();
                        for (int i = 0; timeItemList != null && i < timeItemList.size(); ++i) {
                            if (i < timeItemList.size() - 1 && timeItemList.size() > 1) {
                                SearchTimeItem currentRecord = timeItemList.get(i);
                                // Trace with segments [0,100] and [150,300] and nowEnd 100: at
                                // i=0, 100 is not below 100, and the next start 150 ≥ 100, so
                                // 150–300 plays. At the next "file_end", with nowEnd 300, nothing
                                // matches and playback ends.
                                if (nowEndPlayTimePart >= currentRecord.getStartTime()) {
                                    if (nowEndPlayTimePart < currentRecord.getEndTime()) {
                                        isFindFileNext = true;
                                        nowStartPlayTimePart = nowEndPlayTimePart;
                                        nowEndPlayTimePart = currentRecord.getEndTime();
                                        nextStartTime = nowStartPlayTimePart;
                                        nextEndTime = nowEndPlayTimePart;
                                        nextFileType = currentRecord.getFileType();
                                        break;
                                    }

                                    SearchTimeItem nextItem = timeItemList.get(i + 1);
                                    if (nowEndPlayTimePart <= nextItem.getStartTime() && nextItem.getStartTime() != nextItem.getEndTime()) {
                                        isFindFileNext = true;
                                        nowStartPlayTimePart = nextItem.getStartTime();
                                        nowEndPlayTimePart = nextItem.getEndTime();
                                        nextStartTime = nowStartPlayTimePart;
                                        nextEndTime = nowEndPlayTimePart;
                                        nextFileType = nextItem.getFileType();
                                        break;
                                    }
                                }
                            }
                        }
                        if (isFindFileNext) {
                            // Sent as a seek command, so the device moves within the open playback
                            // session.
                            String cmd = playbackCmd(nextStartTime, nextEndTime, nextFileType, SEEK_RECORD_CMD);
                            execCmd(cmd);
                        } else if (timeItemList != null) {
                            changePlayState(END_STATE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == NativeHandler.SEEK_REQUEST_MSG) { // seekTo返回实际快进到的时间
                HSLog.d("debug seekTo recv msg arg2 = " + msg.arg2);
                if (ftag == null || !ftag.equals(msg.obj)) {
                    return;
                }
                int realEnd = msg.arg2;
                int realStart = msg.arg1;
                nowStartPlayTimePart = realStart * 1000L;
                nowEndPlayTimePart = realEnd * 1000L;
            } else if (msg.what == NativeHandler.FRAME_NOTIFY_MSG) { // 流连接上那一刻
                int tag = msg.arg1;
                if (tag != ftag.hashCode()) {
                    return;
                }
                if (countDownLatch != null) {
                    // The first-frame flag is cleared before the latch is released, so open
                    // returns with the item already marked.
                    pipedStreamItem.setFirstFrame(false);
                    countDownLatch.countDown();
                    countDownLatch = null;
                    if (!isNvrAudioPlayer) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000L);
                                    String openVolumeCmd = openVolume();
                                    execCmd(openVolumeCmd);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            } else if (msg.what == NativeHandler.CLOSED_NOTIFY_MSG) { // 关闭播放器
                int tag = msg.arg1;
                if (tag != ftag.hashCode()) {
                    return;
                }
                try {
                    close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 8) { // 清空缓存帧
                int tag = msg.arg1;
                if (tag != ftag.hashCode()) {
                    return;
                }
                shouldClearCacheFrame = true;
            } else if (msg.what == NativeHandler.IPC_AUDIO_SAMPLE_RATE_REQUEST_MSG) { // 查询音频采样率
                int tag = msg.arg1;
                if (tag != ftag.hashCode()) {
                    return;
                }
                new Thread(() -> {
                    HSLog.d("start debug talk audioSampleRate = " + audioSampleRate);
                    long time = System.currentTimeMillis();
                    while (audioSampleRate == 0) {
                        HSLog.d("wait debug talk audioSampleRate = " + audioSampleRate);
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (Math.abs(System.currentTimeMillis() - time) >= 5 * 1000) {
                            HSLog.d("debug talk audioSampleRate wait timeout");
                            break;
                        }
                    }
                    HSLog.d("debug talk audioSampleRate = " + audioSampleRate);
                    Message m = Message.obtain();
                    m.what = NativeHandler.IPC_AUDIO_SAMPLE_RATE_RESPONSE_MSG;
                    m.arg1 = tag;
                    m.arg2 =audioSampleRate;
                    NativeHandler.getInstance().sendMessage(m);
                }).start();
            } else if (msg.what == NativeHandler.PLAYBACK_RATE_MSG) { // 回放倍速
                int tag = msg.arg1;
                if (tag != ftag.hashCode()) {
                    return;
                }
                playbackRate = msg.arg2;
            }
        }
    };

    /**
     * Shares the other source's SourceInfo and storage but builds fresh PlayerParams from the same
     * URL, so no search results or play state carry over.
     */
    public HsSdkSource(HsSdkSource source) {
        this.sourceInfo = source.sourceInfo;
        this.sourceInfoStorage = source.sourceInfoStorage;
        this.playerParams = new PlayerParams();
        String url = getUrl();
        if (!url.contains("http://longse.com/nvr-call")) {
            parse(getUrl());
            isNvrAudioPlayer = false;
        } else {
            isNvrAudioPlayer = true;
            ftag = "255";
        }
    }

    /**
     * Without a stored SourceInfo, a new one is made with Integer.MIN_VALUE as its length and the
     * same fixed mime that getMime returns.
     */
    public HsSdkSource(String url, SourceInfoStorage sourceInfoStorage) {
        this.sourceInfoStorage = Preconditions.checkNotNull(sourceInfoStorage);
        SourceInfo sourceInfo = sourceInfoStorage.get(url);
        this.sourceInfo = sourceInfo != null ? sourceInfo : new SourceInfo(url,
                Integer.MIN_VALUE, "mellaza/*");
        this.playerParams = new PlayerParams();
        if (!url.contains("http://longse.com/nvr-call")) {
            parse(getUrl());
            isNvrAudioPlayer = false;
        } else {
            isNvrAudioPlayer = true;
            ftag = "255";
        }
    }

    /**
     * Uses an empty SourceInfoStorage, so a new SourceInfo is always created.
     */
    public HsSdkSource(String url) {
        this(url, SourceInfoStorageFactory.newEmptySourceInfoStorage());
    }

    @Override
    public synchronized long length() throws ProxyCacheException {
        HSLog.d("debug length");
        if (!isNvrAudioPlayer) {
            if (this.playerParams.getPlayerType() == 1) {
                if (this.playerParams.getSearchTimeItemList() == null) {
                    changePlayState(SEND_SEARCH_CMD_STATE);
                }
            }
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public void open(long offset) throws ProxyCacheException {
        HSLog.d("debug open ftag = " + ftag);
        shouldClearCacheFrame = false;
        lastTime = 0;
        lastDelay = 0L;
        NativeHandler.getInstance().addHandleMsgListener(nativeMsgListener);
        if (isNvrAudioPlayer) {
            pipedStreamItem = FrameQueue.getInstance().createConnect(ftag, true);
            playState = -1;
        } else { // 播放器初始化
            // The second argument is true only for live streams, where the player type is 0.
            pipedStreamItem = FrameQueue.getInstance().createConnect(ftag, (this.playerParams.getPlayerType() == 0));
        }
        // The latch is assigned before the play or search command is queued, so an early connect
        // reply or END_STATE still counts it down.
        CountDownLatch latch = countDownLatch = new CountDownLatch(1);
        // An audio-only source ignores this: changePlayState returns at once for it.
        changePlayState(SEND_PLAY_CMD_STATE);
        try {
            // The await result is ignored: after a timeout open still succeeds unless the state is
            // INIT_STATE or END_STATE.
            latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new ProxyCacheException("Error reading data from " + sourceInfo.url + ": connection is absent!");
        }
        // END_STATE here means the session, search or play step failed and released the latch
        // early.
        if (playState == INIT_STATE || playState == END_STATE) {
            throw new ProxyCacheException("Error open from " + sourceInfo.url + ": connection is absent!");
        }
        HSLog.d("debug open end ftag = " + ftag);
    }

    @Override
    public void close() throws ProxyCacheException {
        HSLog.d("debug close");
        lastTime = 0;
        lastDelay = 0;
        try {
            FrameQueue.getInstance().disconnect(ftag, pipedStreamItem);
            NativeHandler.getInstance().removeHandleMsgListener(nativeMsgListener);
            if (!isNvrAudioPlayer) {
                changePlayState(END_STATE);
            }
            if (pipedStreamItem != null) {
                pipedStreamItem.destroy();
            }
            pipedStreamItem = null;
            if (executors != null) {
                executors.shutdown();
            }
            executors = null;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ProxyCacheException("Error reading data from " + sourceInfo.url
                    + ": connection is absent!");
        }
    }

    /**
     * Copies min(remaining, buffer.length) bytes and returns the count from the change in
     * position, or 0 when empty. A 10000-byte frame read into 8192-byte buffers yields 8192, then
     * 1808.
     */
    private int readBuff(byte[] buffer) {
        int res = 0;
        if (byteBuffer.hasRemaining()) {
            int position = byteBuffer.position();
            int remaining = byteBuffer.limit() - position;
            if (remaining >= buffer.length) {
                byteBuffer.get(buffer);
            } else {
                byteBuffer.get(buffer, 0, remaining);
            }
            res = byteBuffer.position() - position;
        }
        return res;
    }


    @Override
    public int read(byte[] buffer) throws ProxyCacheException {
        if (playState == INIT_STATE || playState == END_STATE) {
            throw new ProxyCacheException("Error reading data from " + sourceInfo.url + ": connection is absent!");
        }
        if (!pipedStreamItem.isAlive()) {
            throw new ProxyCacheException("Error reading data from " + sourceInfo.url + ": connection is absent!");
        }
        if (byteBuffer != null) {
            int readSize = readBuff(buffer);
            if (readSize > 0) {
                return readSize;
            }
            ((Buffer) byteBuffer).clear();
            byteBuffer = null;
        }
        Queue<FramePacket> framePacketQueue = null;
        framePacketQueue = pipedStreamItem.getFramePacketQueue();
        // A clear request empties the queued frames only after any partly returned frame has been
        // fully delivered, and this call returns 0.
        if (shouldClearCacheFrame) {
            shouldClearCacheFrame = false;
            framePacketQueue.clear();
            return 0;
        }
        if (framePacketQueue.isEmpty()) {
            return 0;
        }
        try {
            FramePacket framePacket = framePacketQueue.poll();
            if (framePacket == null) {
                return 0;
            }
            // A frame rate of at least 8000 is taken as the sample rate. Otherwise the encoding
            // decides: AAC 48000, MP2 16000, G711 8000; other encodings leave the previous value.
            if (framePacket.getFrameType() == 5) { // 音频帧
                int framerate = framePacket.getFramerate();
                if (framerate >= 8000) {
                    audioSampleRate = framerate;
                } else {
                    int encodeType = framePacket.getEncodeType();
                    if (encodeType == AUDIO_AAC) {
                        audioSampleRate = 48000;
                    } else if (encodeType == AUDIO_MP2) {
                        audioSampleRate = 16000;
                    } else if (encodeType == AUDIO_G711A || encodeType == AUDIO_G711U) {
                        audioSampleRate = 8000;
                    }
                }
            }
            // Each packet is sent to the reader as its custom header followed by its payload in
            // one buffer; flip makes it readable from the start.
            byteBuffer = ByteBuffer.allocate(framePacket.getCustomHeadBuf().length + framePacket.getBytes().length);
            byteBuffer.put(framePacket.getCustomHeadBuf());
            byteBuffer.put(framePacket.getBytes());
            ((Buffer) byteBuffer).flip();
            int readSize = readBuff(buffer);
            // During playback each frame reports its position in seconds as timestamp/1000 − 1,
            // for example 125000 → 124. At normal rates the message is delayed by the gap since
            // the previous frame.
            if (!isNvrAudioPlayer) {
                if (this.playerParams.getPlayerType() == 1) {
                    long timeStamp = framePacket.getTimeStamp();
                    Message message = Message.obtain();
                    message.what = NativeHandler.PLAY_TIME_MSG;
                    message.arg1 = ftag.hashCode();
                    message.arg2 = (int) (timeStamp / 1000) - 1;
                    message.obj = System.currentTimeMillis();
                    if (lastTime == 0) {
                        NativeHandler.getInstance().sendMessage(message);
                    } else {
                        long delay = Math.abs(timeStamp - lastTime);
                        if (playbackRate == 16) {
                            delay = (long)( delay * 0.5);
                        }
                        // At 8x and 16x the current message is dropped; instead the previous
                        // frame's time is sent after the previously stored gap, which is halved at
                        // 16x. Example at 16x: frames at 100000 and 100400 give a stored delay of
                        // 200, and the report for 100000 goes out only if an earlier delay was
                        // stored.
                        if (playbackRate == 8 || playbackRate == 16) {
                            if (lastDelay > 0) {
                                Message m = Message.obtain();
                                m.what = NativeHandler.PLAY_TIME_MSG;
                                m.arg1 = ftag.hashCode();
                                m.arg2 = (int) (lastTime / 1000) - 1;
                                m.obj = System.currentTimeMillis();
                                NativeHandler.getInstance().sendMessageDelay(m, lastDelay);
                            }
                            lastDelay = delay;
                        } else {
                            lastDelay = 0;
                            NativeHandler.getInstance().sendMessageDelay(message, delay);
                        }
                    }
                    lastTime = framePacket.getTimeStamp();
                }
            }
            return readSize;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ProxyCacheException("Error reading data from " + sourceInfo.url, e);
        }
    }

    /**
     * Treats seekTimePoint as an offset into the search segments laid end to end. With [1000,5000]
     * and [8000,10000] and point 5000, the running total reaches 6000 in the second segment, so
     * the seek starts at 10000 − 1000 = 9000. An exact total match starts at the segment's
     * beginning.
     */
    private void seekTo(long seekTimePoint) {
        boolean isFindSeekTimeInSearchTime = false;
        long startPlayTime = 0;
        long endPlayTime = 0;
        int currentFileType = 0;
        long currentAddDurationTime = 0;
        List<SearchTimeItem> timeItemList = playerParams.getSearchTimeItemList();
        if (timeItemList != null) {
            HSLog.d("debug seekTo recv seekTo exec timeList size = " + timeItemList.size());
            for (int i = 0; i < timeItemList.size(); i++) {
                SearchTimeItem item = timeItemList.get(i);
                currentAddDurationTime += (item.getEndTime() - item.getStartTime());
                if (currentAddDurationTime < seekTimePoint) {
                    continue;
                }
                isFindSeekTimeInSearchTime = true;
                nowStartPlayTimePart = item.getStartTime();
                nowEndPlayTimePart = item.getEndTime();
                long deltaDuration = currentAddDurationTime - seekTimePoint;
                long skipItemTime = item.getEndTime() - deltaDuration;
                endPlayTime = item.getEndTime();
                currentFileType = item.getFileType();
                startPlayTime = skipItemTime;
                if (skipItemTime >= item.getEndTime()) {
                    startPlayTime = item.getStartTime();
                }
                break;
            }
            if (isFindSeekTimeInSearchTime) {
                String cmd = playbackCmd(startPlayTime, endPlayTime, currentFileType, SEEK_RECORD_CMD);
                execCmd(cmd);
            }
        }
    }

    /**
     * @return true：找到可播放的回放时间段
     * false：没有找到可播放的回放时间段
     */
    private boolean seekTo(long seekTimePoint, String cmd) {
        boolean isFindSeekTimeInSearchTime = false;
        long startPlayTime = 0;
        long endPlayTime = 0;
        int currentFileType = 0;
        List<SearchTimeItem> timeItemList = playerParams.getSearchTimeItemList();
        if (timeItemList != null) {
            for (int i = 0; i < timeItemList.size(); i++) {
                SearchTimeItem item = timeItemList.get(i);
                if (seekTimePoint >= item.getStartTime()
                        && seekTimePoint < item.getEndTime()) {
                    if (seekTimePoint == item.getEndTime()) {
                        continue;
                    }
                    isFindSeekTimeInSearchTime = true;
                    nowStartPlayTimePart = item.getStartTime();
                    nowEndPlayTimePart = item.getEndTime();
                    startPlayTime = seekTimePoint;
                    endPlayTime = item.getEndTime();
                    currentFileType = item.getFileType();
                    break;
                }
            }
            if (!isFindSeekTimeInSearchTime) {
                for (int i = 0; i < timeItemList.size(); i++) {
                    SearchTimeItem item = timeItemList.get(i);
                    if (seekTimePoint <= item.getStartTime()&& item.getStartTime() != item.getEndTime()) {
                        isFindSeekTimeInSearchTime = true;
                        nowStartPlayTimePart = item.getStartTime();
                        nowEndPlayTimePart = item.getEndTime();
                        startPlayTime = item.getStartTime();
                        endPlayTime = item.getEndTime();
                        currentFileType = item.getFileType();
                        break;
                    }
                }
            }
            if (isFindSeekTimeInSearchTime) {
                cmd = playbackCmd(startPlayTime, endPlayTime, currentFileType, cmd);
                execCmd(cmd);
            }
        }
        return isFindSeekTimeInSearchTime;
    }

    /**
     * Credentials are included for every command except the seek; "duration" is always 10.
     */
    private String playbackCmd(long startTime, long endTime, int fileType, String cmdStr) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", cmdStr);
            jsonObject.put("device_id", playerParams.getDeviceId());
            if (!TextUtils.equals(cmdStr, SEEK_RECORD_CMD)) {
                jsonObject.put("dev_username", playerParams.getUserName());
                jsonObject.put("dev_passwd", playerParams.getPassword());
            }
            jsonObject.put("channel_id", playerParams.getChannel());
            jsonObject.put("file_type", fileType);
            jsonObject.put("time_zone", playerParams.getTimeZone());
            jsonObject.put("start_time", startTime);
            jsonObject.put("end_time", endTime);
            jsonObject.put("stream_id", playerParams.getStreamId());
            jsonObject.put("duration", 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * END_STATE is final: once reached, later calls return without effect. Audio-only sources
     * never change state. The lock guards the whole state change, including the commands it sends.
     */
    private void changePlayState(int state) {
        if (isNvrAudioPlayer) {
            return;
        }
        synchronized (lock) {
        if (playState == END_STATE) {
            return;
        }
            playState = state;
        // Nested changePlayState calls re-enter the same lock, and each branch returns right after
        // one so that no second command is sent for the outer state.
        switch (state) {
            case SEND_PLAY_CMD_STATE:   // 开始发送播放指令状态
                String cmd = null;
                // Playback needs search results first; without them a search is sent instead. A
                // requested start time that differs from the search start is reached through
                // seekTo with the play command, and playback ends if no segment covers it.
                if (this.playerParams.getPlayerType() == 1) { // 回放
                    List<SearchTimeItem> timeItemList = this.playerParams.getSearchTimeItemList();
                    if (timeItemList == null || timeItemList.isEmpty()) {
                        changePlayState(SEND_SEARCH_CMD_STATE);
                        return;
                    }
                    if (this.playerParams.getShouldPlayStartTime() > 0 &&
                            this.playerParams.getShouldPlayStartTime() != this.playerParams.getSearchStartTime()) {
                        if (!seekTo(this.playerParams.getShouldPlayStartTime(), PLAY_RECORD_CMD)) {
                            changePlayState(END_STATE);
                        }
                        return;
                    }
                    SearchTimeItem currentRecord = null;
                    // Picks the first non-null record. If all are null, the loop ends holding the
                    // last, null one and a new search is sent.
                    for (int i = 0; i < timeItemList.size(); ++i) {
                        currentRecord = timeItemList.get(i);
                        if (currentRecord != null) {
                            break;
                        }
                    }
                    if (currentRecord == null) {
                        changePlayState(SEND_SEARCH_CMD_STATE);
                        return;
                    }
                    nowStartPlayTimePart = currentRecord.getStartTime();
                    nowEndPlayTimePart = currentRecord.getEndTime();
                    this.playerParams.setCurrentPlayStartTime(currentRecord.getStartTime());
                    this.playerParams.setCurrentPlayEndTime(currentRecord.getEndTime());
                    this.playerParams.setCurrentPlayFileType(currentRecord.getFileType());
                    cmd = playCmd();
                } else { // 实时
                    cmd = playCmd();
                }
                execCmd(cmd);
                break;
            case SEND_SEARCH_CMD_STATE: // 开始发送搜索指令状态
                cmd = searchCmd();
                execCmd(cmd);
                break;
            // Sends the stop command, then restarts 500 ms later on NativeHandler's handler: live
            // sends play again; playback resumes from the last frame time through seekTo, or
            // starts over if no frame has arrived. If END_STATE is reached in the meantime, the
            // delayed restart does nothing.
            case RECONNECT_STATE: // 开始重新连接状态
                String closeCmd = closeCmd();
                execCmd(closeCmd);
                NativeHandler.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlayLive()) {
                            changePlayState(SEND_PLAY_CMD_STATE);
                        } else { // 回放
                            if (pipedStreamItem != null) {
                                long lastTime = pipedStreamItem.getLastFrameTimeMs();
                                if (lastTime > 0) { // 已经收到流
                                    if (!seekTo(lastTime, PLAY_RECORD_CMD)) {
                                        changePlayState(END_STATE);
                                    }
                                } else {
                                    changePlayState(SEND_PLAY_CMD_STATE);
                                }
                                return;
                            }
                            changePlayState(SEND_PLAY_CMD_STATE);
                        }
                    }
                }, 500);
                return;
            // Releasing the latch wakes a waiting open, which then sees END_STATE and throws.
            // CLOSE_MSG tells the native side to close this tag, and the stop command goes through
            // execCmdThread so it is sent even when no executor is left.
            case END_STATE: // 结束播放状态
                FrameQueue.getInstance().disconnect(ftag, pipedStreamItem);
                try {
                    if (countDownLatch != null) {
                        countDownLatch.countDown();
                        countDownLatch = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = Message.obtain();
                message.what = NativeHandler.CLOSE_MSG;
                message.arg1 = ftag.hashCode();
                NativeHandler.getInstance().sendMessage(message);
                closeCmd = closeCmd();
                execCmdThread(closeCmd);
                return;
        }
        }
    }

    private boolean isPlayLive() {
        return (this.playerParams.getPlayerType() == 0);
    }

    /**
     * Live requests name the channel and stream as one-element arrays; playback uses the current
     * segment times and file type set by SEND_PLAY_CMD_STATE.
     */
    private String playCmd() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", this.playerParams.getDeviceId());
            jsonObject.put("dev_username", this.playerParams.getUserName());
            jsonObject.put("dev_passwd", this.playerParams.getPassword());
            if (isPlayLive()) { // 实时直播播放
                jsonObject.put("cmd", PLAY_LIVE_CMD);
                jsonObject.put("smart_play", 0);
                JSONArray channels = new JSONArray();
                channels.put(this.playerParams.getChannel());
                jsonObject.put("channels", channels);
                JSONArray streams = new JSONArray();
                streams.put(this.playerParams.getStreamId());
                jsonObject.put("stream_type", streams);
            } else { // 回放
                jsonObject.put("cmd", PLAY_RECORD_CMD);
                jsonObject.put("channel_id", this.playerParams.getChannel());
                jsonObject.put("file_type", this.playerParams.getCurrentPlayFileType());
                jsonObject.put("time_zone", this.playerParams.getTimeZone());
                jsonObject.put("start_time", this.playerParams.getCurrentPlayStartTime());
                jsonObject.put("end_time", this.playerParams.getCurrentPlayEndTime());
                jsonObject.put("stream_id", this.playerParams.getStreamId());
                jsonObject.put("duration", 10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * The event id is sent as a number; if it is not numeric, parseLong throws, the exception is
     * caught, and the command goes out without "event_id", which is the last key added.
     */
    private String searchCmd() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", SEARCH_RECORD_CMD);
            jsonObject.put("channel_id",this.playerParams.getChannel());
            jsonObject.put("file_type", this.playerParams.getFileType());
            jsonObject.put("time_zone", this.playerParams.getTimeZone());
            jsonObject.put("start_time", this.playerParams.getSearchStartTime());
            jsonObject.put("end_time", this.playerParams.getSearchEndTime());
            jsonObject.put("stream_id", this.playerParams.getStreamId());
            jsonObject.put("device_id", this.playerParams.getDeviceId());
            jsonObject.put("dev_username", this.playerParams.getUserName());
            jsonObject.put("dev_passwd", this.playerParams.getPassword());
            if (!TextUtils.isEmpty(this.playerParams.getEventId())) {
                jsonObject.put("event_id", Long.parseLong(this.playerParams.getEventId()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * The stop command matches the player type; the channel is sent both as "channel_id" and in a
     * "channels" array.
     */
    private String closeCmd() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (isPlayLive()) {
                jsonObject.put("cmd", STOP_LIVE_CMD);
            } else {
                jsonObject.put("cmd", STOP_RECORD_CMD);
            }
            jsonObject.put("device_id", this.playerParams.getDeviceId());
            jsonObject.put("channel_id", this.playerParams.getChannel());
            jsonObject.put("stream_id", this.playerParams.getStreamId());
            JSONArray channels = new JSONArray();
            channels.put(this.playerParams.getChannel());
            jsonObject.put("channels", channels);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sent one second after the first frame of a normal source, from the FRAME_NOTIFY_MSG branch.
     */
    private String openVolume() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "cmd_play_live_audio");
            jsonObject.put("device_id", this.playerParams.getDeviceId());
            jsonObject.put("channel_id", this.playerParams.getChannel());
            jsonObject.put("stream_id", this.playerParams.getStreamId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Builds the matching stop-audio command with the same device, channel and stream fields.
     */
    private String closeVolume() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "cmd_stop_live_audio");
            jsonObject.put("device_id", this.playerParams.getDeviceId());
            jsonObject.put("channel_id", this.playerParams.getChannel());
            jsonObject.put("stream_id", this.playerParams.getStreamId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
    /**
     * Sends through the executor when one exists, keeping command order; once close has set it to
     * null, the same send runs on a new thread so the command is not dropped.
     */
    private void execCmdThread(String cmd) {
        if (isNvrAudioPlayer) {
            return;
        }
        if (executors != null) {
            execCmd(cmd);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HSLog.d("debug execCmd run playerParams" + playerParams);
                if (playerParams == null) {
                    return;
                }
                // 指令中包含设备密码，不打印指令内容
                HSLog.d("debug execCmd run");
                String sendCmd = cmd;
                if (!TextUtils.isEmpty(playerParams.getIpAddress())) {
                    try {
                        JSONObject jsonObject = new JSONObject(cmd);
                        jsonObject.put("dev_local_ip", playerParams.getIpAddress());
                        jsonObject.put("dev_local_port", playerParams.getPort());
                        sendCmd = jsonObject.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LSPrivateProtocolIml.hsPlayerSendCmd(playerParams.getDeviceId(), sendCmd, (!TextUtils.isEmpty(playerParams.getIpAddress()))? 1 : 0);
            }
        }).start();
    }

    /**
     * Reads the executor field once into a local so a concurrent close that sets the field to null
     * cannot cause a null dereference here; with no executor, the command is dropped.
     */
    private void execCmd(String cmd) {
        ExecutorService executors = this.executors;
        if (executors == null || isNvrAudioPlayer) {
            return;
        }
        executors.execute(new Runnable() {
            @Override
            public void run() {
                HSLog.d("debug execCmd run playerParams" + playerParams);
                if (playerParams == null) {
                    return;
                }
                // 指令中包含设备密码，不打印指令内容
                HSLog.d("debug execCmd run");
                String sendCmd = cmd;
                // When a local IP is known, the JSON gets "dev_local_ip" and "dev_local_port", and
                // the last argument to hsPlayerSendCmd becomes 1 instead of 0.
                if (!TextUtils.isEmpty(playerParams.getIpAddress())) {
                    try {
                        JSONObject jsonObject = new JSONObject(cmd);
                        jsonObject.put("dev_local_ip", playerParams.getIpAddress());
                        jsonObject.put("dev_local_port", playerParams.getPort());
                        sendCmd = jsonObject.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LSPrivateProtocolIml.hsPlayerSendCmd(playerParams.getDeviceId(), sendCmd, (!TextUtils.isEmpty(playerParams.getIpAddress()))? 1 : 0);
            }
        });
    }

    /**
     * Reads key=value pairs from the URL query and ignores unknown keys; a key with no value gets
     * an empty string. A non-numeric value for a numeric key throws NumberFormatException out of
     * the constructor, while a malformed URL is rethrown as RuntimeException.
     */
    private void parse(String url) {
        try {
            URL parsedUrl = new URL(url);
            String query = parsedUrl.getQuery();
            String[] params = query.split("&");
            for (String param : params) {
                String[] values = param.split("=");
                String key = values[0];
                String value = "";
                if (values.length > 1) {
                    value = values[1];
                }
                if (TextUtils.equals("pt", key)) {
                    this.playerParams.setPlayerType(Integer.parseInt(value));
                } else if (TextUtils.equals("dev", key)) {
                    this.playerParams.setDeviceId(value);
                } else if(TextUtils.equals("ch", key)) {
                    this.playerParams.setChannel(Integer.parseInt(value));
                } else if(TextUtils.equals("us", key)) {
                    this.playerParams.setUserName(value);
                } else if(TextUtils.equals("pw", key)) {
                    try {
                        value = URLDecoder.decode(value, "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.playerParams.setPassword(value);
                } else if(TextUtils.equals("ip", key)) {
                    this.playerParams.setIpAddress(value);
                } else if(TextUtils.equals("port", key)) {
                    this.playerParams.setPort(Integer.parseInt(value));
                } else if (TextUtils.equals("st", key)) {
                    this.playerParams.setSearchStartTime(Long.parseLong(value));
                } else if(TextUtils.equals("et", key)) {
                    this.playerParams.setSearchEndTime(Long.parseLong(value));
                } else if(TextUtils.equals("ct", key)) { // 起始播放时间
                    this.playerParams.setShouldPlayStartTime(Long.parseLong(value));
                } else if(TextUtils.equals("si", key)) { // streamId
                    this.playerParams.setStreamId(Integer.parseInt(value));
                } else if(TextUtils.equals("ft", key)) { // 点播录像搜索类型
                    this.playerParams.setFileType(Integer.parseInt(value));
                } else if(TextUtils.equals("zt", key)) { // timezone
                    this.playerParams.setTimeZone(Integer.parseInt(value));
                } else if(TextUtils.equals("ev", key)) { // 事件id
                    this.playerParams.setEventId(value);
                }
            }
            // The password from the URL is always replaced by the value DevicePasswordManager
            // holds for this device id.
            String password = DevicePasswordManager.getInstance().query(this.playerParams.getDeviceId());
            this.playerParams.setPassword(password);
            // Built only after all keys are read, so its device and channel parts come from the
            // final parsed values.
            ftag = this.playerParams.getDeviceId() + ":" + this.playerParams.getChannel();
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fixed for every source; the constructor stores the same value in a new SourceInfo.
     */
    public synchronized String getMime() throws ProxyCacheException {
        return "mellaza/*";
    }

    public String getUrl() {
        return sourceInfo.url;
    }

    @Override
    public String toString() {
        return "HsSdkSource{" +
                "sourceInfo='" + sourceInfo + "}";
    }

    /**
     * Only codes in this fixed set are retried by the percent handlers; any other non-zero code
     * ends playback at once.
     */
    private boolean isShouldReconnect(int code) {
        return (code == 405 || code == 500 || code == 505 || code == 515 || code == 516 || code == 517 || code == 518 || code == 519
                 || code == 520 || code == 521 || code == 600 || code == 601 || code == 602 || code == 603 || code == 604);
    }
}
