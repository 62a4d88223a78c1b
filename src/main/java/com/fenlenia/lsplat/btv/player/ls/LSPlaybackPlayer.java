/*
 * Plays back recordings stored on a device by sending JSON commands through LSPrivateProtocolIml
 * and reacting to the notifications that come back through onChildHandleMsg. A search command is
 * sent first. Its record_search reply is kept in searchTimeResult, turned by getVideoFile into a
 * list of TVideoFile sorted by start, and handed to the info listener. Play, seek and continuation
 * requests pick a recording from that list and send a play or skip command for a time range,
 * tracking the range in nowPlayFileTimeStart and nowPlayFileTimeEnd. Play-time messages update the
 * current position, which both sets the resume point used by toPlay and holds back progress
 * reports while a seek settles. Pause, resume and rate changes post device commands on the
 * HsPlayerControl queue and act again on the matching device replies.
 */
package com.fenlenia.lsplat.btv.player.ls;

import android.os.Message;
import android.text.TextUtils;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.btv.player.bean.RecordTimeBean;
import com.fenlenia.lsplat.btv.player.bean.SearchTimeResult;
import com.fenlenia.lsplat.core.sapi.log.HSLog;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.mellaza.player.protocol.LSPrivateProtocolIml;
import com.mellaza.player.wrapper.NativeHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Playback variant of BvPlayerIml: isPlayback reports true, and the talk, PTZ and NVR-call hooks
 * do nothing.
 */
public class LSPlaybackPlayer extends BvPlayerIml {

    /**
     * Last parsed record_search reply. It is null until the first reply arrives and is replaced on
     * each new one. Every later lookup of recordings reads it through getVideoFile.
     */
    private SearchTimeResult searchTimeResult;

    private int fluency = 0;

    private int bd = 0;

    private int hd = 0;

    private int highPpdCh = 0;

    private long nowPlayTime = 0;

    /**
     * Bounds of the range most recently requested from the device, in the units of the record
     * entries. toNextPlay continues from nowPlayFileTimeEnd, so these must be updated with each
     * play or skip command.
     */
    private long nowPlayFileTimeStart = 0;
    private long nowPlayFileTimeEnd = 0;

    /**
     * Position toPlay resumes from. It starts at -1, is set to the target by seek and playToTime,
     * and is overwritten by every play-time report. closeHook resets it to 0, and only a value
     * above 0 makes toPlay resume instead of starting at the first recording.
     */
    private long skipPlayFileTimeEnd = -1;

    /**
     * Set when a rate command is posted, so that only a variable_record reply that follows a
     * request from setRate changes the rate. It is cleared once that reply is handled, and on
     * close.
     */
    private boolean isShouldHandleChangeRateEvent = false;

    /**
     * currentRequestRate is the rate sent to the device, and currentRate is the rate last applied
     * and reported. setRate sets both together, and a successful variable_record reply copies the
     * requested rate back into currentRate.
     */
    private int currentRate = 1;
    private int currentRequestRate = 1;

    private boolean isShouldRePlay = false;

    /**
     * True from a seek inside a recording until a play-time report lands at or past skipTargetTime
     * within ten seconds of it. While true, progress is not passed to the listener.
     */
    private boolean isWaitSkipEnd = false;
    private long skipTargetTime = 0;
    /**
     * Latest position from a play-time report, in milliseconds. rePlay seeks back to it.
     */
    private long currentPlayTime = 0;

    /**
     * Asks the device for the recordings in its configured playback window on this channel. The
     * reply arrives later as a record_search notification in onChildHandleMsg. channel_id is the
     * device channel minus one, so channel 1 is sent as 0. A JSON error is printed and the command
     * is not sent.
     */
    void sendSearchCmd() {

        try {
            int cameraId = getDevice().hsPlayerDeviceChannel();

            boolean islan = false;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "cmd_start_record_search");
            jsonObject.put("device_id", getDevice().hsPlayerDevicePlatformId());
            jsonObject.put("channel_id", cameraId - 1);
            jsonObject.put("file_type", getDevice().hsPlayerPlaybackFileType());
            // Offset from getTimeZoneOffset: the device's playback time zone, or the phone's zone
            // in seconds when there is no device.
            jsonObject.put("time_zone", getTimeZoneOffset());
            jsonObject.put("start_time", getDevice().hsPlaybackStartTime());
            jsonObject.put("dev_username", getDevice().hsPlayerDeviceAccount());
            jsonObject.put("dev_passwd", getDevice().hsPlayerDevicePassword());
            jsonObject.put("end_time", getDevice().hsPlaybackEndTime());
            jsonObject.put("stream_id", getCurrentStream());


            HSLog.d("Player debug sendPlayCmd  start");

            // For a device on the local network, the local address and port are added and the last
            // argument of hsPlayerSendCmd is 1. Otherwise it is 0. Each command in this class
            // builds its request the same way.
            if (isLocalDevice()) {
                islan = true;
                jsonObject.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                jsonObject.put("dev_local_port", getDevice().hsPlayerDevicePort());
            } else {
                islan = false;
            }

            LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jsonObject.toString(), islan ? 1 : 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        HSLog.d("Player debug sendPlayCmd  end");

    }

    /**
     * Starting playback is left to toPlay, which either resumes at a stored position or starts the
     * earliest recording.
     */
    @Override
    void sendPlayCmd() {
        toPlay();
    }

    @Override
    public boolean isPlayback() {
        return true;
    }

    /**
     * Stops the record stream identified by the zero-based channel and the current stream id.
     */
    @Override
    void sendCloseCmdIml() {
        try {
            int cameraId = getDevice().hsPlayerDeviceChannel();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "cmd_stop_record_stream");
            jsonObject.put("device_id", getDevice().hsPlayerDevicePlatformId());
            jsonObject.put("channel_id", cameraId - 1);
            jsonObject.put("stream_id", getCurrentStream());


            HSLog.d("Player debug sendCloseCmdIml  start");

            boolean islan;
            if (isLocalDevice()) {
                islan = true;
                jsonObject.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                jsonObject.put("dev_local_port", getDevice().hsPlayerDevicePort());
            } else {
                islan = false;
            }

            LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jsonObject.toString(), islan ? 1 : 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a new list of TVideoFile from the stored search reply on each call. Start and end are
     * set as epoch milliseconds, the file type is copied, and the list is sorted by start
     * ascending. Returns null when there are no records, and also while searchTimeResult is still
     * null, because the resulting exception is caught here.
     */
    private List<TVideoFile> getVideoFile() {

        try {
            List<RecordTimeBean> recordTimes = searchTimeResult.getResponse().getRecordTimes();
            if (recordTimes != null && recordTimes.size() > 0) {
                List<TVideoFile> videoFileList = new ArrayList<>();

                for (int i = 0; i < recordTimes.size(); i++) {
                    Calendar startCalendar = Calendar.getInstance();
                    Calendar endCalendar = Calendar.getInstance();
                    startCalendar.setTimeInMillis(recordTimes.get(i).getStartTime());
                    endCalendar.setTimeInMillis(recordTimes.get(i).getEndTime());
                    TVideoFile tVideoFile = new TVideoFile();
                    tVideoFile.startTime = startCalendar;
                    tVideoFile.endTime = endCalendar;

                    tVideoFile.setFileType(recordTimes.get(i).getFileType());
                    videoFileList.add(tVideoFile);
                }

                // Sorting by start makes index 0 the earliest recording, which toPlay plays, and
                // lets the forward scans in seek, playToTime and toNextPlay meet recordings in
                // time order. Equal starts keep their order, because Collections.sort is stable.
                Collections.sort(videoFileList, new Comparator<TVideoFile>() {
                    @Override
                    public int compare(TVideoFile left, TVideoFile right) {

                        if (left == null || right == null) {
                            return 0;
                        }

                        if (left.startTime.getTimeInMillis() < right.startTime.getTimeInMillis()) {
                            return -1;
                        } else if (left.startTime.getTimeInMillis() > right.startTime.getTimeInMillis()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });

                return videoFileList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * When a position above 0 is stored, resumes there through playToTime. Otherwise plays the
     * earliest recording from its start to its end. Nothing is sent when no search result is
     * available.
     */
    private void toPlay() {

        if (skipPlayFileTimeEnd > 0) {
            playToTime(skipPlayFileTimeEnd);
            return;
        }

        // Reached only when no resume point is stored, so a 0 left by closeHook becomes -1 again.
        skipPlayFileTimeEnd = -1;

        List<TVideoFile> videoFileList = getVideoFile();

        if (videoFileList == null) return;

        int cameraId = getDevice().hsPlayerDeviceChannel();

        boolean islan = false;

        cameraId = cameraId - 1;

        // The range is stored before sending, so that toNextPlay later continues after this
        // recording's end.
        nowPlayFileTimeStart = videoFileList.get(0).startTime.getTimeInMillis();
        nowPlayFileTimeEnd = videoFileList.get(0).endTime.getTimeInMillis();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "cmd_play_record_stream");
            jsonObject.put("device_id", getDevice().hsPlayerDevicePlatformId());
            jsonObject.put("channel_id", cameraId);
            jsonObject.put("time_zone", getTimeZoneOffset());
            jsonObject.put("start_time", nowPlayFileTimeStart);
            jsonObject.put("end_time", nowPlayFileTimeEnd);
            jsonObject.put("duration", 10);
            jsonObject.put("file_type", videoFileList.get(0).getFileType());

            jsonObject.put("stream_id", getCurrentStream());

            HSLog.d("Player debug toPlay  start ");

            if (isLocalDevice()) {
                islan = true;
                jsonObject.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                jsonObject.put("dev_local_port", getDevice().hsPlayerDevicePort());
            } else {
                islan = false;
            }

            LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jsonObject.toString(), islan ? 1 : 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        HSLog.d("Player debug toPlay  end ");
    }


    /**
     * Posts a task that moves playback on from nowPlayFileTimeEnd. Only indexes before the last
     * are examined as i, so the last recording is reached only as i + 1. If the current end lies
     * inside recording i, playback continues from there to recording i's end. If it lies in the
     * gap before recording i + 1, that whole recording is played. At most one skip command is
     * sent.
     */
    private void toNextPlay() {

        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {

                try {

                    List<TVideoFile> videoFileList = getVideoFile();

                    if (videoFileList == null) return;

                    for (int i = 0; i < videoFileList.size(); i++) {

                        if (i < (videoFileList.size() - 1) && videoFileList.size() > 1) {
                            // Example with recordings 0–100 and 200–300 and a current end of 100:
                            // 100 is not below the first recording's end, but it is not after 200,
                            // so the second branch plays 200–300.
                            if (nowPlayFileTimeEnd >= videoFileList.get(i).getStartTime()) {

                                if (nowPlayFileTimeEnd < videoFileList.get(i).getEndTime()) {

                                    int cameraId = getDevice().hsPlayerDeviceChannel();
                                    boolean islan = false;
                                    cameraId = cameraId - 1;
                                    // The new range starts where the previous one ended, so the
                                    // part of recording i already played is not requested again.
                                    nowPlayFileTimeStart = nowPlayFileTimeEnd;
                                    nowPlayFileTimeEnd = videoFileList.get(i).getEndTime();
                                    JSONObject jsonObject = new JSONObject();

                                    jsonObject.put("cmd", "cmd_skip_record_stream");
                                    jsonObject.put("device_id", getDevice().hsPlayerDevicePlatformId());
                                    jsonObject.put("channel_id", cameraId);
                                    jsonObject.put("stream_id", getCurrentStream());
                                    jsonObject.put("time_zone", getTimeZoneOffset());
                                    jsonObject.put("start_time", nowPlayFileTimeStart);
                                    jsonObject.put("end_time", nowPlayFileTimeEnd);
                                    jsonObject.put("duration", 10);
                                    jsonObject.put("file_type", videoFileList.get(i).getFileType());

                                    HSLog.d("Player debug toNextPlay  start ");

                                    if (isLocalDevice()) {
                                        islan = true;
                                        jsonObject.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                                        jsonObject.put("dev_local_port", getDevice().hsPlayerDevicePort());
                                    } else {
                                        islan = false;
                                    }

                                    LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jsonObject.toString(), islan ? 1 : 0);

                                    HSLog.d("Player debug toNextPlay  end ");
                                    break;

                                } else if (nowPlayFileTimeEnd <= videoFileList.get(i + 1).getStartTime()) {
                                    //抓取到下一个视频

                                    if (videoFileList.get(i + 1).getStartTime() == videoFileList.get(i + 1).getEndTime()) {
                                        //检查下一个视频是否有效
                                        continue;
                                    }

                                    // Zero-length recordings were passed over by the continue
                                    // above, and the scan moved on to the next index. Here the
                                    // whole next recording becomes the current range.
                                    int cameraId = getDevice().hsPlayerDeviceChannel();
                                    boolean islan = false;
                                    cameraId = cameraId - 1;
                                    nowPlayFileTimeStart = videoFileList.get(i + 1).getStartTime();
                                    nowPlayFileTimeEnd = videoFileList.get(i + 1).getEndTime();
                                    JSONObject jsonObject = new JSONObject();

                                    jsonObject.put("cmd", "cmd_skip_record_stream");
                                    jsonObject.put("device_id", getDevice().hsPlayerDevicePlatformId());
                                    jsonObject.put("channel_id", cameraId);
                                    jsonObject.put("stream_id", getCurrentStream());
                                    jsonObject.put("time_zone", getTimeZoneOffset());
                                    jsonObject.put("start_time", nowPlayFileTimeStart);
                                    jsonObject.put("end_time", nowPlayFileTimeEnd);
                                    jsonObject.put("duration", 10);
                                    jsonObject.put("file_type", videoFileList.get(i + 1).getFileType());

                                    HSLog.d("Player debug toNextPlay  start ");

                                    if (isLocalDevice()) {
                                        islan = true;
                                        jsonObject.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                                        jsonObject.put("dev_local_port", getDevice().hsPlayerDevicePort());
                                    } else {
                                        islan = false;
                                    }

                                    LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jsonObject.toString(), islan ? 1 : 0);

                                    HSLog.d("Player debug toNextPlay  end ");
                                    break;
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 1);

    }

    private void notifyPlayRateChanged() {
        String tag = getFtag();

        if (TextUtils.isEmpty(tag)) {
            String deviceSn = getDevice().hsPlayerDeviceSerialNumber();
            tag = deviceSn + ":" + getChannel();
        }

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = tag.hashCode();
        NativeHandler.getInstance().sendMessage(msg);
    }

    /**
     * Sends a seek-request message to NativeHandler with position and total in whole seconds
     * (90500 ms becomes 90) and the player tag as its object. The tag is getFtag(), or the serial
     * number plus ':' plus the channel when that is empty.
     */
    private void notifyPlayTime(long processTime, long totalTime) {
        String tag = getFtag();

        if (TextUtils.isEmpty(tag)) {
            String deviceSn = getDevice().hsPlayerDeviceSerialNumber();
            tag = deviceSn + ":" + getChannel();
        }

        Message msg = Message.obtain();
        msg.what = NativeHandler.SEEK_REQUEST_MSG;
        msg.arg1 = (int) (processTime / 1000);
        msg.arg2 = (int) (totalTime / 1000);
        msg.obj = tag;
        NativeHandler.getInstance().sendMessage(msg);
    }


    /**
     * Runs on the HsPlayerControl queue. It first looks for a recording that contains the target
     * (start ≤ target < end) and skips to the target inside it, setting isWaitSkipEnd. Failing
     * that, it jumps to the first non-empty recording that starts at or after the target, from
     * that recording's start. A target after every recording sends nothing.
     */
    @Override
    public void seek(long timeMills) {

        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {

                try {
                    long targetTime = timeMills;

                    List<TVideoFile> videoFileList = getVideoFile();

                    if (videoFileList == null || videoFileList.size() <= 0) return;

                    int cameraId = getDevice().hsPlayerDeviceChannel();
                    boolean islan = false;
                    cameraId = cameraId - 1;

                    for (int i = 0; i < videoFileList.size(); i++) {
                        // With recordings 1000–5000 and 8000–12000, a target of 9000 matches the
                        // second one here and is sent as 9000–12000. A target of 6000 matches none
                        // and falls through to the loop below, which sends 8000–12000.
                        if (targetTime >= (videoFileList.get(i).getStartTime()) && targetTime < videoFileList.get(i).getEndTime() && targetTime != videoFileList.get(i).getEndTime()) {
                            nowPlayFileTimeStart = videoFileList.get(i).getStartTime();
                            nowPlayFileTimeEnd = videoFileList.get(i).getEndTime();
                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("cmd", "cmd_skip_record_stream");
                            jsonObject.put("device_id", getDevice().hsPlayerDevicePlatformId());
                            jsonObject.put("channel_id", cameraId);
                            jsonObject.put("stream_id", getCurrentStream());
                            jsonObject.put("time_zone", getTimeZoneOffset());
                            jsonObject.put("start_time", targetTime);
                            jsonObject.put("end_time", videoFileList.get(i).getEndTime());
                            jsonObject.put("duration", 10);
                            jsonObject.put("file_type", videoFileList.get(i).getFileType());

                            // Storing the target as both resume point and skipTargetTime lets
                            // toPlay resume here, and lets the play-time handler hold back
                            // progress until the stream reaches it.
                            skipPlayFileTimeEnd = targetTime;
                            skipTargetTime = targetTime;

                            isWaitSkipEnd = true;

                            HSLog.d("Player debug seek  start ");

                            if (isLocalDevice()) {
                                islan = true;
                                jsonObject.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                                jsonObject.put("dev_local_port", getDevice().hsPlayerDevicePort());
                            } else {
                                islan = false;
                            }

                            // The new position and end reach NativeHandler, in seconds, before the
                            // command is sent.
                            notifyPlayTime(targetTime, videoFileList.get(i).getEndTime());

                            LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jsonObject.toString(), islan ? 1 : 0);

                            HSLog.d("Player debug seek  end ");

                            return;
                        }
                    }

                    for (int i = 0; i < videoFileList.size(); i++) {
                        // Reached only when the target lies in a gap or before all recordings.
                        // Recordings whose start equals their end are passed over.
                        if (targetTime <= videoFileList.get(i).getStartTime() && videoFileList.get(i).getStartTime() != videoFileList.get(i).getEndTime()) {
                            nowPlayFileTimeStart = videoFileList.get(i).getStartTime();
                            nowPlayFileTimeEnd = videoFileList.get(i).getEndTime();
                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("cmd", "cmd_skip_record_stream");
                            jsonObject.put("device_id", getDevice().hsPlayerDevicePlatformId());
                            jsonObject.put("channel_id", cameraId);
                            jsonObject.put("stream_id", getCurrentStream());
                            jsonObject.put("time_zone", getTimeZoneOffset());
                            jsonObject.put("start_time", videoFileList.get(i).getStartTime());
                            jsonObject.put("end_time", videoFileList.get(i).getEndTime());
                            jsonObject.put("duration", 10);
                            jsonObject.put("file_type", videoFileList.get(i).getFileType());

                            // This branch does not set isWaitSkipEnd, so progress reports continue
                            // with the next play-time message.
                            skipPlayFileTimeEnd = targetTime;

                            HSLog.d("Player debug seek 2 start ");

                            if (isLocalDevice()) {
                                islan = true;
                                jsonObject.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                                jsonObject.put("dev_local_port", getDevice().hsPlayerDevicePort());
                            } else {
                                islan = false;
                            }

                            notifyPlayTime(videoFileList.get(i).getStartTime(), videoFileList.get(i).getEndTime());

                            LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jsonObject.toString(), islan ? 1 : 0);

                            HSLog.d("Player debug seek 2 end ");

                            return;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1);

    }


    /**
     * Uses the same recording lookup as seek and is called by toPlay to resume. A target inside a
     * recording sends a play command instead of a skip, and isWaitSkipEnd is never set. A target
     * in a gap still sends a skip to the next recording's start.
     */
    private void playToTime(long timeMills) {

        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {

                    long targetTime = timeMills;
                    List<TVideoFile> videoFileList = getVideoFile();

                    if (videoFileList == null || videoFileList.size() <= 0) return;

                    int cameraId = getDevice().hsPlayerDeviceChannel();
                    boolean islan = false;
                    cameraId = cameraId - 1;

                    for (int i = 0; i < videoFileList.size(); i++) {
                        if (targetTime >= (videoFileList.get(i).getStartTime()) && targetTime < videoFileList.get(i).getEndTime() && targetTime != videoFileList.get(i).getEndTime()) {
                            nowPlayFileTimeStart = videoFileList.get(i).getStartTime();
                            nowPlayFileTimeEnd = videoFileList.get(i).getEndTime();
                            JSONObject jsonObject = new JSONObject();

                            // This branch opens the stream with a play command starting at the
                            // target.
                            jsonObject.put("cmd", "cmd_play_record_stream");
                            jsonObject.put("device_id", getDevice().hsPlayerDevicePlatformId());
                            jsonObject.put("channel_id", cameraId);
                            jsonObject.put("stream_id", getCurrentStream());
                            jsonObject.put("time_zone", getTimeZoneOffset());
                            jsonObject.put("start_time", targetTime);
                            jsonObject.put("end_time", videoFileList.get(i).getEndTime());
                            jsonObject.put("duration", 10);
                            jsonObject.put("file_type", videoFileList.get(i).getFileType());

                            skipPlayFileTimeEnd = targetTime;

                            HSLog.d("Player debug seek  start ");

                            if (isLocalDevice()) {
                                islan = true;
                                jsonObject.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                                jsonObject.put("dev_local_port", getDevice().hsPlayerDevicePort());
                            } else {
                                islan = false;
                            }

                            notifyPlayTime(targetTime, videoFileList.get(i).getEndTime());

                            LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jsonObject.toString(), islan ? 1 : 0);

                            HSLog.d("Player debug seek  end ");
                            return;

                        }
                    }

                    for (int i = 0; i < videoFileList.size(); i++) {
                        if (targetTime <= videoFileList.get(i).getStartTime() && videoFileList.get(i).getStartTime() != videoFileList.get(i).getEndTime()) {
                            nowPlayFileTimeStart = videoFileList.get(i).getStartTime();
                            nowPlayFileTimeEnd = videoFileList.get(i).getEndTime();
                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("cmd", "cmd_skip_record_stream");
                            jsonObject.put("device_id", getDevice().hsPlayerDevicePlatformId());
                            jsonObject.put("channel_id", cameraId);
                            jsonObject.put("stream_id", getCurrentStream());
                            jsonObject.put("time_zone", getTimeZoneOffset());
                            jsonObject.put("start_time", videoFileList.get(i).getStartTime());
                            jsonObject.put("end_time", videoFileList.get(i).getEndTime());
                            jsonObject.put("duration", 10);
                            jsonObject.put("file_type", videoFileList.get(i).getFileType());

                            // The resume point stays at the requested target, not at the
                            // recording's start, until the next play-time report overwrites it.
                            skipPlayFileTimeEnd = targetTime;

                            HSLog.d("Player debug seek 2 start ");

                            if (isLocalDevice()) {
                                islan = true;
                                jsonObject.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                                jsonObject.put("dev_local_port", getDevice().hsPlayerDevicePort());
                            } else {
                                islan = false;
                            }

                            notifyPlayTime(videoFileList.get(i).getStartTime(), videoFileList.get(i).getEndTime());

                            LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jsonObject.toString(), islan ? 1 : 0);

                            HSLog.d("Player debug seek 2 end ");
                            return;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1);

    }

    @Override
    public void openNVRCall() {

    }

    @Override
    public void stopNVRCall() {

    }


    /**
     * Marks the player paused at once by setting the 0x100 status bit, then posts the pause
     * command. A pause_record reply sets the same bit again on success or posts an action error.
     */
    @Override
    public void pause() {
        super.pause();
        changeStatus(getStatus() | 0x100);

        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    int cameraId = getDevice().hsPlayerDeviceChannel();

                    boolean islan = false;

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cmd", "cmd_pause_record_stream");
                    jsonObject.put("down_record_file_flag", 0);
                    jsonObject.put("device_id", getDevice().hsPlayerDevicePlatformId());
                    jsonObject.put("channel_id", cameraId - 1);
                    jsonObject.put("dev_username", getDevice().hsPlayerDeviceAccount());
                    jsonObject.put("dev_passwd", getDevice().hsPlayerDevicePassword());
                    jsonObject.put("stream_id", getCurrentStream());
                    if (isLocalDevice()) {
                        islan = true;
                        jsonObject.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        jsonObject.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    } else {
                        islan = false;
                    }

                    LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jsonObject.toString(), islan ? 1 : 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1);


    }

    /**
     * Clears the 0x100 bit, then posts a seek back to the last reported position and the resume
     * command, with the seek's task posted first. A resume_record reply clears the bit again or
     * posts an action error.
     */
    @Override
    public void rePlay() {
        super.rePlay();
        changeStatus(getStatus() & ~0x100);
        seek(currentPlayTime);

        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    int cameraId = getDevice().hsPlayerDeviceChannel();
                    boolean islan = false;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cmd", "cmd_regain_record_stream");
                    jsonObject.put("down_record_file_flag", 0);
                    jsonObject.put("device_id", getDevice().hsPlayerDevicePlatformId());
                    jsonObject.put("channel_id", cameraId - 1);
                    jsonObject.put("dev_username", getDevice().hsPlayerDeviceAccount());
                    jsonObject.put("dev_passwd", getDevice().hsPlayerDevicePassword());
                    jsonObject.put("stream_id", getCurrentStream());

                    if (isLocalDevice()) {
                        islan = true;
                        jsonObject.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        jsonObject.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    } else {
                        islan = false;
                    }

                    LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jsonObject.toString(), islan ? 1 : 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1);

    }

    /**
     * Applies the rate locally and tells the listener at once. When an external link is set, only
     * the local player rate changes and no device command is sent. Otherwise a rate command is
     * posted, and the device's variable_record reply decides whether setPlayerRate is applied.
     */
    @Override
    public void setRate(int rate) {
        super.setRate(rate);
        currentRequestRate = rate;
        currentRate = rate;

        if (getOnInfoListener() != null) {
            getOnInfoListener().rate(currentRate);
        }

        if (!TextUtils.isEmpty(getExternalLinksUrl())) {
            setPlayerRateOnly(currentRate);
            return;
        }

        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {

                try {
                    // Set inside the task, just before sending, so a reply is accepted only once
                    // this request is on its way.
                    isShouldHandleChangeRateEvent = true;
                    int cameraId = getDevice().hsPlayerDeviceChannel() - 1;

                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject();
                    jsonObject.put("cmd", "cmd_change_frame_rate_times");
                    jsonObject.put("channel_id", cameraId);
                    jsonObject.put("channel", cameraId);
                    jsonObject.put("frame_rate_times", currentRequestRate);

                    boolean islan;
                    if (isLocalDevice()) {
                        islan = true;
                        jsonObject.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        jsonObject.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    } else {
                        islan = false;
                    }

                    LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jsonObject.toString(), islan ? 1 : 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1);


    }

    @Override
    public void ptz(int type, int state) {

    }


    @Override
    public void openTalk() {

    }

    @Override
    public void stopTalk() {

    }

    /**
     * Groups records by file type, sums each type's durations (end minus start), and returns the
     * records of the type with the smallest total, in input order. For example, type 1 records of
     * 30 and 20 total 50 and type 2's single record is 40, so that one record is returned. Null
     * input gives an empty list. On a tie, the type the HashMap iterates later wins.
     */
    public static List<RecordTimeBean> getShortEventTime(List<RecordTimeBean> src) {
        int shortestType = -1;
        List<RecordTimeBean> finalBeans = new ArrayList<>();
        if (src != null) {
            Map<Integer, List<RecordTimeBean>> cacheTypeBeans = new HashMap<>();
            Map<Integer, Long> cacheTypeTimes = new HashMap<>();

            for (RecordTimeBean bean : src) {

                if (cacheTypeBeans.containsKey(bean.getFileType())) {
                    List<RecordTimeBean> beans = cacheTypeBeans.get(bean.getFileType());
                    if (beans == null) {
                        beans = new ArrayList<>();
                    }

                    beans.add(bean);

                    try {
                        long time = bean.getEndTime() - bean.getStartTime();

                        if (cacheTypeTimes.get(bean.getFileType()) == null) {
                            cacheTypeTimes.put(bean.getFileType(), time);
                        } else {
                            long oldTime = cacheTypeTimes.get(bean.getFileType());
                            cacheTypeTimes.put(bean.getFileType(), oldTime + time);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    List<RecordTimeBean> beans = new ArrayList<>();
                    beans.add(bean);
                    cacheTypeBeans.put(bean.getFileType(), beans);
                    cacheTypeTimes.put(bean.getFileType(), bean.getEndTime() - bean.getStartTime());
                }
            }

            for (Map.Entry<Integer, Long> entry : cacheTypeTimes.entrySet()) {
                // -1 means no type has been chosen yet, so the first type seen becomes the first
                // candidate.
                if (shortestType < 0) {
                    shortestType = entry.getKey();
                } else {
                    if (cacheTypeTimes.get(shortestType) != null) {
                        long min = Math.min(cacheTypeTimes.get(shortestType), entry.getValue());
                        if (min == entry.getValue()) {
                            shortestType = entry.getKey();
                        }
                    }
                }
            }

            if (shortestType >= 0) {
                finalBeans = cacheTypeBeans.get(shortestType);
            }

        }

        return finalBeans;
    }

    /**
     * Handles native messages, which are either JSON notifications or play-time reports.
     * Notifications for another device id or channel are ignored. A JSON parse failure is printed
     * and the message is dropped.
     */
    @Override
    public void onChildHandleMsg(Message msg) {
        if (msg == null) return;

        switch (msg.what) {
            case NativeHandler.NOTIFICATION_MSG:
                try {
                    String jsonString = (String) msg.obj;
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String type = jsonObject.optString("type");
                    String deviceId = jsonObject.optString("device_id");
                    int channelId = jsonObject.optInt("channel_id", 0);
                    int errorCode = jsonObject.optInt("code", 0);

                    // The device's channel_id is compared directly with getChannel().
                    if (deviceId.equals(getDevice().hsPlayerDevicePlatformId()) && getChannel() == channelId) {


                        if ("record_playing_percent".equals(type)) {
                            //播放中回复

                            if (errorCode == 0) {
                                // The device reports which stream is playing. It becomes the
                                // current stream used by later commands and is passed to the
                                // listener. A missing stream_id defaults to 1.
                                setCurrentStream(jsonObject.optInt("stream_id", 1));

                                if (getOnInfoListener() != null) {
                                    getOnInfoListener().liveCurrentStreamInfo(getCurrentStream());
                                }
                            }

                        } else if ("record_search".equals(type)) {
                            // Each search reply replaces the previous result. The JniResponseBean
                            // is kept by reference, so setRecordTimes below changes what
                            // getVideoFile reads later.
                            searchTimeResult = new SearchTimeResult();
                            JniResponseBean bean = new JniResponseBean();
                            bean.getPaserResponse(jsonString);
                            searchTimeResult.setResponse(bean);

                            // When event ids are to be queried, only one record is kept: the
                            // earliest record of the file type with the smallest total duration.
                            if (isShouldQueryEventId()) {
                                List<RecordTimeBean> shortEventTime = getShortEventTime(searchTimeResult.getResponse().getRecordTimes());
                                if (shortEventTime != null && shortEventTime.size() > 0) {
                                    List<RecordTimeBean> bestTimeBean = null;

                                    // Sorting by start matters only when more than one record
                                    // remains. After sorting, the first record is the earliest.
                                    if (shortEventTime.size() > 1) {
                                        Collections.sort(shortEventTime, new Comparator<RecordTimeBean>() {
                                            @Override
                                            public int compare(RecordTimeBean left, RecordTimeBean right) {
                                                if (left == null || right == null) {
                                                    return 0;
                                                }

                                                return Long.compare(left.getStartTime(), right.getStartTime());
                                            }
                                        });
                                    }

                                    // A one-element list wrapping the earliest record replaces the
                                    // bean's record list.
                                    bestTimeBean = Arrays.asList(shortEventTime.get(0));

                                    bean.setRecordTimes(bestTimeBean);
                                }
                            }

                            HSLog.d("Player debug toPlay onChildHandleMsg searchTimeResult check");
                            // A non-empty result goes to the listener as sorted TVideoFile
                            // objects; this method does not start playback. An empty result is
                            // reported through postPlayError.
                            if (searchTimeResult.getResponse().getRecordTimes().size() > 0) {
                                HSLog.d("Player debug toPlay onChildHandleMsg searchTimeResult toPlay ");
                                if (getOnInfoListener() != null) {
                                    getOnInfoListener().playbackSearchRecordFiles(getVideoFile());
                                }
                            } else {
                                postPlayError(10022);
                            }

                        } else if ("file_end".equals(type)) {
                            // end of file is not handled here
                        } else if ("variable_record".equals(type)) {
                            // The reply is acted on only after a setRate request. The flag is
                            // cleared first, so repeated replies are ignored.
                            if (isShouldHandleChangeRateEvent) {
                                isShouldHandleChangeRateEvent = false;
                                if (errorCode == 0) {
                                    currentRate = currentRequestRate;
                                    setPlayerRate(currentRate);

                                    if (getOnInfoListener() != null) {
                                        getOnInfoListener().rate(currentRate);
                                    }

                                } else {
                                    postActionError(errorCode);
                                }
                            }


                        } else if ("pause_record".equals(type)) {
                            if (errorCode == 0) {
                                // On success, sets the paused bit that pause already set.
                                changeStatus(getStatus() | 0x100);
                            } else {
                                postActionError(errorCode);
                            }
                        } else if ("resume_record".equals(type)) {
                            if (errorCode == 0) {
                                // On success, clears the paused bit, as rePlay does.
                                changeStatus(getStatus() & ~0x100);
                            } else {
                                postActionError(errorCode);
                            }
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case NativeHandler.PLAY_TIME_MSG:
                // arg2 carries the position in seconds. Multiplying by 1000L is done in long, so
                // 3000000 s becomes 3000000000 ms without overflowing int.
                long currentTime = msg.arg2 * 1000L;
                HSLog.d("debug playback now time = " + currentTime);

                try {
                    // Every report moves the resume point, so a later toPlay resumes from here
                    // unless closeHook has reset it.
                    skipPlayFileTimeEnd = currentTime;
                    currentPlayTime = currentTime;

                    if (isWaitSkipEnd) {
                        // Example with skipTargetTime 60000: a report of 30000 is outside the
                        // ten-second window and waiting continues. A report of 55000 is inside the
                        // window but still before the target, so waiting continues. A report of
                        // 61000 ends the wait.
                        if (Math.abs(skipTargetTime - currentTime) <= 10 * 1000) {
                            isWaitSkipEnd = skipTargetTime > currentPlayTime;
                        }
                    }

                    // Once the wait is over, the target is cleared and the position goes to the
                    // listener.
                    if (!isWaitSkipEnd) {
                        skipTargetTime = 0;
                        if (getOnInfoListener() != null)
                            getOnInfoListener().playbackProcess(currentTime);
                    }
                } catch (Exception e) {
                }
                break;

        }


    }


    private void waitTime() {

        try {
            Thread.sleep(200);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Clears seek and rate-change state, so a later open starts with no pending seek, no resume
     * point and no rate reply expected.
     */
    @Override
    void closeHook() {
        super.closeHook();
        isWaitSkipEnd = false;
        skipTargetTime = 0;
        skipPlayFileTimeEnd = 0;
        isShouldHandleChangeRateEvent = false;
    }

    /**
     * With no device, returns the phone's zone offset plus daylight offset in seconds: UTC+8
     * without daylight saving gives (28800000 + 0) / 1000 = 28800. With a device, returns its
     * configured playback time zone unchanged.
     */
    private int getTimeZoneOffset() {
        if (getDevice() == null) {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
            int dstOffset = calendar.get(Calendar.DST_OFFSET);
            return (zoneOffset + dstOffset) / 1000;
        }
        return getDevice().hsPlaybackTimeZone();
    }

    private int setStreamNum(int hd, int bd, int fluency, int highPpdCh) {
        int streamNum = 1;
        this.fluency = fluency;
        this.bd = bd;
        this.hd = hd;
        this.highPpdCh = highPpdCh;

        if (hd == 1 && bd == 0 && fluency == 0) {
            streamNum = 0;
        } else if (hd == 1 && bd == 1 && fluency == 0) {
            streamNum = 1;
        } else if (hd == 1 && bd == 1 && fluency == 1) {
            streamNum = 2;
        }
        return streamNum;
    }

}
