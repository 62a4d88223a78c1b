/*
 * Turns player actions into LS protocol commands and device notifications back into player state.
 * Play and close commands are built and sent on whatever thread calls them, while talk, NVR call
 * and PTZ commands are posted to HsPlayerControl's command thread so they go out in order.
 * Starting a talk takes two steps: openTalk asks for the stream's audio sample rate, and the reply
 * handled in onChildHandleMsg posts the start command carrying that rate. Notifications update the
 * current stream, inform the info listener, and set or clear status bit 0x20 for talk and 0x80 for
 * the NVR call.
 */
package com.fenlenia.lsplat.btv.player.ls;

import android.os.Message;
import android.text.TextUtils;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.core.sapi.log.HSLog;
import com.mellaza.player.protocol.LSPrivateProtocolIml;
import com.mellaza.player.wrapper.NativeHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Live player for the LS private protocol. Commands are JSON objects sent through
 * LSPrivateProtocolIml.hsPlayerSendCmd with a zero-based channel_id; the stream itself is opened
 * by HsSdkSource through the proxy.
 */
public class LSLivePlayer extends BvPlayerIml {

    /**
     * Set when talk was asked for; the talk command goes out once the audio sample rate of the
     * stream is known (reply what 10).
     */
    private boolean isWaitTalkSampleRate = false;

    @Override
    void sendPlayCmd() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "cmd_play_live_video");
            jsonObject.put("device_id", getDevice().hsPlayerDevicePlatformId());
            jsonObject.put("dev_username", getDevice().hsPlayerDeviceAccount());
            jsonObject.put("dev_passwd", getDevice().hsPlayerDevicePassword());
            // Channel and stream go out as one-element arrays; unlike the other commands, the play
            // command carries no channel_id field.
            jsonObject.put("smart_play", 0);
            jsonObject.put("channels", new JSONArray().put(getChannel()));
            jsonObject.put("stream_type", new JSONArray().put(getCurrentStream()));
            sendCmd(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    void sendCloseCmdIml() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "cmd_stop_live_video");
            jsonObject.put("device_id", getDevice().hsPlayerDevicePlatformId());
            // The stop command names the channel twice, as channel_id and in the channels array,
            // and the stream shown at the time of the call.
            jsonObject.put("channel_id", getChannel());
            jsonObject.put("stream_id", getCurrentStream());
            jsonObject.put("channels", new JSONArray().put(getChannel()));
            sendCmd(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the local address for a LAN device and sends on the caller's thread.
     */
    private void sendCmd(JSONObject jsonObject) throws Exception {
        // islan becomes the last argument of hsPlayerSendCmd, 1 for a LAN device and 0 otherwise,
        // and the local IP and port are added only in the LAN case.
        boolean islan = false;
        if (isLocalDevice()) {
            islan = true;
            jsonObject.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
            jsonObject.put("dev_local_port", getDevice().hsPlayerDevicePort());
        }
        LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jsonObject.toString(), islan ? 1 : 0);
    }

    private void postCmd(String cmd, boolean withUser) {
        // Posted with which 1, so the command joins the single command thread's ordered queue;
        // channel and stream are read when the runnable runs, not when it is posted.
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cmd", cmd);
                    jsonObject.put("device_id", getDevice().hsPlayerDevicePlatformId());
                    jsonObject.put("channel_id", getChannel());
                    jsonObject.put("stream_id", getCurrentStream());
                    // Credentials are added only on request; in this class only the NVR talk start
                    // asks for them.
                    if (withUser) {
                        jsonObject.put("dev_username", getDevice().hsPlayerDeviceAccount());
                        jsonObject.put("dev_passwd", getDevice().hsPlayerDevicePassword());
                    }
                    sendCmd(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1);
    }

    /**
     * Asks HsSdkSource for the audio sample rate (what 9); the reply (what 10) starts the talk.
     */
    @Override
    public void openTalk() {
        if (TextUtils.isEmpty(getFtag())) {
            return;
        }
        // Set before the request goes out, so the reply finds the flag already set.
        isWaitTalkSampleRate = true;
        Message msg = Message.obtain();
        msg.what = NativeHandler.IPC_AUDIO_SAMPLE_RATE_REQUEST_MSG;
        // The request names its stream by the hash of the ftag string in arg1.
        msg.arg1 = getFtag().hashCode();
        NativeHandler.getInstance().sendMessage(msg);
    }

    @Override
    public void stopTalk() {
        // Clearing the flag first means a sample-rate reply that arrives after stop starts no
        // talk.
        isWaitTalkSampleRate = false;
        postCmd("cmd_stop_voice_talk", false);
        // The talk bit is cleared at once, without waiting for the device; for example status 0xA0
        // becomes 0x80, keeping the NVR call bit.
        changeStatus(getStatus() & ~0x20);
    }

    @Override
    public void openNVRCall() {
        postCmd("cmd_start_nvr_voice_talk", true);
    }

    @Override
    public void stopNVRCall() {
        postCmd("cmd_stop_nvr_voice_talk", false);
        // Cleared at once as in stopTalk; for example status 0xA0 becomes 0x20, keeping the talk
        // bit.
        changeStatus(getStatus() & ~0x80);
    }

    /**
     * type is the PTZ action and state 0 starts it, 1 stops it.
     */
    @Override
    public void ptz(int type, int state) {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cmd", "cmd_ptz_ctrl");
                    jsonObject.put("device_id", getDevice().hsPlayerDevicePlatformId());
                    jsonObject.put("channel_id", getChannel());
                    jsonObject.put("dev_username", getDevice().hsPlayerDeviceAccount());
                    jsonObject.put("dev_passwd", getDevice().hsPlayerDevicePassword());
                    jsonObject.put("ptz_cmd", type);
                    jsonObject.put("ptz_status", state);
                    sendCmd(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1);
    }

    @Override
    public void seek(long timeMills) {
    }

    /**
     * what 1: live_playing_percent reports the supported and current streams, the talk replies
     * set or report the talk bits. what 10: the sample rate for a requested talk.
     */
    @Override
    public void onChildHandleMsg(Message msg) {
        if (msg == null) return;
        if (msg.what == NativeHandler.IPC_AUDIO_SAMPLE_RATE_RESPONSE_MSG) {
            // Only a pending talk request is answered, and the flag is cleared so a repeated reply
            // cannot send a second start.
            if (isWaitTalkSampleRate) {
                isWaitTalkSampleRate = false;
                // The rate is copied out of the message, so the posted runnable never reads the
                // message later.
                int sampleRate = msg.arg2;
                HsPlayerControl.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("cmd", "cmd_start_voice_talk");
                            jsonObject.put("device_id", getDevice().hsPlayerDevicePlatformId());
                            jsonObject.put("channel_id", getChannel());
                            jsonObject.put("dev_username", getDevice().hsPlayerDeviceAccount());
                            jsonObject.put("dev_passwd", getDevice().hsPlayerDevicePassword());
                            jsonObject.put("sample_rate", sampleRate);
                            sendCmd(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1);
            }
            // Sample-rate replies end here whether or not a talk was pending.
            return;
        }
        // Messages other than notifications are ignored.
        if (msg.what != NativeHandler.NOTIFICATION_MSG) return;
        try {
            String jsonString = (String) msg.obj;
            JSONObject jsonObject = new JSONObject(jsonString);
            String type = jsonObject.optString("type");
            // A missing code counts as success.
            int errorCode = jsonObject.optInt("code", 0);
            if ("live_playing_percent".equals(type)) {
                // Stream support is reported only when the reply has an HD key; each of the four
                // values is passed as read, 0 when absent.
                if (jsonObject.has("HD")) {
                    if (getOnInfoListener() != null) {
                        getOnInfoListener().liveStreamInfo(jsonObject.optInt("fluent"), jsonObject.optInt("BD"),
                                jsonObject.optInt("HD"), jsonObject.optInt("high_ppd_ch"));
                    }
                }
                if (jsonObject.has("stream_id")) {
                    // stream_id falls back to 1 when its value is not a number.
                    setCurrentStream(jsonObject.optInt("stream_id", 1));
                    if (getOnInfoListener() != null) {
                        getOnInfoListener().liveCurrentStreamInfo(getCurrentStream());
                    }
                }
            } else if ("voice_talk_status".equals(type)) {
                if (errorCode == 0) {
                    // A success whose open value is not 1 leaves the talk bit as it is.
                    if (jsonObject.optInt("open") == 1) {
                        changeStatus(getStatus() | 0x20);
                    }
                } else {
                    // A failure clears the talk bit and hands the code to postActionError.
                    changeStatus(getStatus() & ~0x20);
                    postActionError(errorCode);
                }
            } else if ("nvr_voice_talk_status".equals(type)) {
                if (errorCode == 0) {
                    if (jsonObject.optInt("open") == 1) {
                        changeStatus(getStatus() | 0x80);
                    }
                } else {
                    // Same handling as the talk reply, on the NVR call bit 0x80.
                    changeStatus(getStatus() & ~0x80);
                    postActionError(errorCode);
                }
            }
        } catch (Exception e) {
            // A payload that is not a JSON string lands here and is logged only while HSLog is
            // enabled.
            HSLog.d("LSLivePlayer onChildHandleMsg error " + e);
        }
    }
}
