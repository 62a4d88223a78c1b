/*
 * Playback counterpart of LivePlayerIml: after the base player handles a message, loading progress
 * of the record type goes to the listener set here.
 */
package com.taltator.ibpct.player.iml;

import android.os.Message;

import com.fenlenia.lsplat.btv.player.ls.LSPlaybackPlayer;

/**
 * Playback player of a screen: reports the device's connection progress while loading.
 */
public class PlaybackPlayerIml extends LSPlaybackPlayer {

    /**
     * Null until set; while null, reports are dropped.
     */
    private OnBufferingUpdateListener onBufferingUpdateListener;

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener) {
        this.onBufferingUpdateListener = onBufferingUpdateListener;
    }

    @Override
    public void onChildHandleMsg(Message msg) {
        super.onChildHandleMsg(msg);
        // Only reports typed record_playing_percent pass the shared filter.
        LivePlayerIml.BufferingReport.report(msg, "record_playing_percent", isLoading(), onBufferingUpdateListener);
    }
}
