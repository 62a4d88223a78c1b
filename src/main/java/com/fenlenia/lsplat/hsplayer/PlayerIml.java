/*
 * Holds the state that every protocol player shares: the device it plays, a status bit set, the
 * scaling mode and the listener references. Subclasses implement the play, record, talk, PTZ and
 * seek operations and report back through the listener getters. changeStatus is the only method
 * that writes the status after construction, and it notifies the state listener on the caller's
 * own thread.
 */
package com.fenlenia.lsplat.hsplayer;

import android.view.View;

import java.io.File;

/**
 * Base of the platform players: holds the device, the status bits and the listeners, and leaves
 * the play operations to the protocol players.
 */
public abstract class PlayerIml implements IPlayer {

    private IDevice device;
    /**
     * Volatile so a status written by changeStatus on one thread is seen by getStatus on another.
     * It starts at 1, the stopped bit. changeStatus replaces the whole value, so a caller that
     * wants to keep a bit must OR it in itself, e.g. playing with sound is 0x04 | 0x10 = 0x14.
     */
    private volatile int status = 1;
    private int videoScalingMode = 1;
    private int vrMode = 0;

    private OnRenderedFirstFrameListener onRenderedFirstFrameListener;
    private OnPlayerStateChangedListener onPlayerStateChangedListener;
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;

    public void setDevice(IDevice device) {
        this.device = device;
    }

    public IDevice getDevice() {
        return device;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The field is written before the listener runs, so a listener that calls getStatus sees the
     * new value. The listener is called even when the value is unchanged.
     */
    public void changeStatus(int status) {
        this.status = status;
        if (onPlayerStateChangedListener != null) {
            onPlayerStateChangedListener.onPlayerStateChange(status);
        }
    }

    public int getVideoScalingMode() {
        return videoScalingMode;
    }

    public void setVideoScalingMode(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    public void setVRMode(int vrMode) {
        this.vrMode = vrMode;
    }

    public OnRenderedFirstFrameListener getOnRenderedFirstFrameListener() {
        return onRenderedFirstFrameListener;
    }

    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        this.onRenderedFirstFrameListener = listener;
    }

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
        this.onPlayerStateChangedListener = listener;
    }

    public OnInfoListener getOnInfoListener() {
        return onInfoListener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public OnErrorListener getOnErrorListener() {
        return onErrorListener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    /**
     * After release the player reports nothing more to its listeners.
     */
    public void release() {
        // From here on the three getters return null, so subclass code that reports through them
        // must check for null before each call.
        onRenderedFirstFrameListener = null;
        onInfoListener = null;
        onErrorListener = null;
    }

    public abstract void start();

    public abstract void start(long startTime);

    public abstract void stop();

    public abstract void takePhoto(File file);

    public abstract void startRecord(File file);

    public abstract void stopRecord();

    public abstract void switchSoundOn();

    public abstract void switchSoundOff();

    public abstract void switchStream(int stream);

    public abstract void setRate(int rate);

    public abstract boolean isPlaying();

    public abstract boolean isLoading();

    public abstract boolean isRecording();

    public abstract void pause();

    public abstract void rePlay();

    public abstract View getPlayView();

    public abstract void seek(long timeMills);

    public abstract void openNVRCall();

    public abstract void stopNVRCall();

    public abstract void ptz(int type, int state);

    public abstract void openTalk();

    public abstract void stopTalk();
}
