package com.taltator.ibpct.player.iml;

import android.os.Message;

import com.fenlenia.lsplat.btv.player.ls.LSLivePlayer;

import org.json.JSONObject;

/**
 * Live player of a screen: reports the device's connection progress while loading.
 */
public class LivePlayerIml extends LSLivePlayer {

    private OnBufferingUpdateListener onBufferingUpdateListener;

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener) {
        this.onBufferingUpdateListener = onBufferingUpdateListener;
    }

    @Override
    public void onChildHandleMsg(Message msg) {
        super.onChildHandleMsg(msg);
        BufferingReport.report(msg, "live_playing_percent", isLoading(), onBufferingUpdateListener);
    }

    /**
     * Shared by the live and playback players: a percent report of the given type while loading
     * goes to the buffering listener.
     */
    static class BufferingReport {
        static void report(Message msg, String type, boolean loading, OnBufferingUpdateListener listener) {
            if (msg == null || msg.what != 1 || !loading || listener == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                if (type.equals(jsonObject.optString("type"))) {
                    listener.onBufferingUpdate(jsonObject.optInt("percent"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
