/*
 * Keeps one current protocol player and six lists of facade listeners. setDataSource tears down
 * the previous player, creates the new one and installs bridge listeners that walk the facade's
 * lists at event time. Listeners added before or after setDataSource therefore get the same
 * events. Every other call forwards to the current player and does nothing, or returns null, while
 * there is none. The scaling mode is remembered here, so each new player starts with the last
 * value set.
 */
package com.fenlenia.lsplat.hsplayer;

import android.view.View;

import com.fenlenia.lsplat.btv.player.ls.LSLivePlayer;
import com.fenlenia.lsplat.btv.player.ls.LSPlaybackPlayer;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Player facade: setDataSource picks the protocol player for live (1) or playback (2) through
 * createPlayer, and every call passes through. The protocol players report first frame, state,
 * errors and info, which reach the listeners added here; they report no seek completion or video
 * size, so those listeners are kept but not called.
 */
public class HSMediaPlayer {

    private PlayerIml player;
    /**
     * Stays 1 until set, and is remembered so that a player created later starts with it.
     */
    private int videoScalingMode = 1;

    /**
     * Copy-on-write lists let listeners be added while an event is being dispatched to them.
     */
    private final List<IPlayer.OnRenderedFirstFrameListener> onRenderedFirstFrameListeners = new CopyOnWriteArrayList<>();
    private final List<IPlayer.OnPlayerStateChangedListener> onPlayerStateChangedListeners = new CopyOnWriteArrayList<>();
    private final List<IPlayer.OnInfoListener> onInfoListeners = new CopyOnWriteArrayList<>();
    private final List<IPlayer.OnErrorListener> onErrorListeners = new CopyOnWriteArrayList<>();
    private final List<IPlayer.OnSeekCompleteListener> onSeekCompleteListeners = new CopyOnWriteArrayList<>();
    private final List<IPlayer.OnVideoSizeChangedListener> onVideoSizeChangedListeners = new CopyOnWriteArrayList<>();

    public boolean setDataSource(IDevice source, int playType) {
        if (source == null) {
            return false;
        }
        if (player != null) {
            // The state listener is detached first, so stopping the old player reports no state
            // change to this facade's listeners.
            player.setOnPlayerStateChangedListener(null);
            player.stop();
            player.release();
        }
        // Any playType other than 2, not only 1, selects the live player.
        String tag = playType == 2 ? LSPlaybackPlayer.class.getName() : LSLivePlayer.class.getName();
        player = createPlayer(tag);
        // After a failed creation the old player is already released and player is null, so later
        // calls do nothing until setDataSource succeeds.
        if (player == null) {
            return false;
        }
        player.setDevice(source);
        player.setVideoScalingMode(videoScalingMode);
        // Each bridge walks the current list when the event fires, so listeners added after this
        // call still receive it.
        player.setOnRenderedFirstFrameListener(() -> {
            for (IPlayer.OnRenderedFirstFrameListener listener : onRenderedFirstFrameListeners) {
                listener.onRenderedFirstFrame();
            }
        });
        player.setOnPlayerStateChangedListener(state -> {
            for (IPlayer.OnPlayerStateChangedListener listener : onPlayerStateChangedListeners) {
                listener.onPlayerStateChange(state);
            }
        });
        player.setOnErrorListener((mp, error, extra) -> {
            for (IPlayer.OnErrorListener listener : onErrorListeners) {
                listener.onError(mp, error, extra);
            }
        });
        // Every info callback is fanned out unchanged to every info listener, in the order they
        // were added.
        player.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void liveStreamInfo(int fluencySupport, int bdSupport, int hdSupport, int highPpdChSupport) {
                for (IPlayer.OnInfoListener listener : onInfoListeners) {
                    listener.liveStreamInfo(fluencySupport, bdSupport, hdSupport, highPpdChSupport);
                }
            }

            @Override
            public void liveCurrentStreamInfo(int currentStream) {
                for (IPlayer.OnInfoListener listener : onInfoListeners) {
                    listener.liveCurrentStreamInfo(currentStream);
                }
            }

            @Override
            public void playbackSearchRecordFiles(List<TVideoFile> tVideoFiles) {
                for (IPlayer.OnInfoListener listener : onInfoListeners) {
                    listener.playbackSearchRecordFiles(tVideoFiles);
                }
            }

            @Override
            public void playbackProcess(long process) {
                for (IPlayer.OnInfoListener listener : onInfoListeners) {
                    listener.playbackProcess(process);
                }
            }

            @Override
            public void rate(int rate) {
                for (IPlayer.OnInfoListener listener : onInfoListeners) {
                    listener.rate(rate);
                }
            }
        });
        return true;
    }

    /**
     * Live tags name LSLivePlayer and playback tags LSPlaybackPlayer.
     */
    public PlayerIml createPlayer(String tag) {
        // Matching uses contains, so the full class names from setDataSource match; for example
        // "com.fenlenia.lsplat.btv.player.ls.LSLivePlayer" contains "LSLivePlayer". Any other tag
        // returns null, and a null tag throws.
        if (tag.contains("LSLivePlayer")) {
            return new LSLivePlayer();
        } else if (tag.contains("LSPlaybackPlayer")) {
            return new LSPlaybackPlayer();
        }
        return null;
    }

    public void setVideoScalingMode(int videoScalingMode) {
        // Stored even while there is no player, and pushed to the current player if there is one.
        this.videoScalingMode = videoScalingMode;
        if (player != null) {
            player.setVideoScalingMode(videoScalingMode);
        }
    }

    public void addOnRenderedFirstFrameListener(IPlayer.OnRenderedFirstFrameListener listener) {
        onRenderedFirstFrameListeners.add(listener);
    }

    public void addOnPlayerStateChangedListener(IPlayer.OnPlayerStateChangedListener listener) {
        onPlayerStateChangedListeners.add(listener);
    }

    public void addOnInfoListener(IPlayer.OnInfoListener listener) {
        onInfoListeners.add(listener);
    }

    public void addOnErrorListener(IPlayer.OnErrorListener listener) {
        onErrorListeners.add(listener);
    }

    public void addOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListeners.add(listener);
    }

    public void addOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListeners.add(listener);
    }

    /**
     * Like each pass-through below, the call is dropped while no player is set.
     */
    public void start() {
        if (player != null) player.start();
    }

    public void start(long startTime) {
        if (player != null) player.start(startTime);
    }

    public void stop() {
        if (player != null) player.stop();
    }

    public void release() {
        if (player != null) player.release();
    }

    public void takePhoto(File file) {
        if (player != null) player.takePhoto(file);
    }

    public void startRecord(File file) {
        if (player != null) player.startRecord(file);
    }

    public void stopRecord() {
        if (player != null) player.stopRecord();
    }

    public void switchStream(int stream) {
        if (player != null) player.switchStream(stream);
    }

    public void switchSoundOn() {
        if (player != null) player.switchSoundOn();
    }

    public void switchSoundOff() {
        if (player != null) player.switchSoundOff();
    }

    public void setRate(int rate) {
        if (player != null) player.setRate(rate);
    }

    public void seek(long timeMills) {
        if (player != null) player.seek(timeMills);
    }

    public void pause() {
        if (player != null) player.pause();
    }

    public void rePlay() {
        if (player != null) player.rePlay();
    }

    public void openTalk() {
        if (player != null) player.openTalk();
    }

    public void stopTalk() {
        if (player != null) player.stopTalk();
    }

    public void openNVRCall() {
        if (player != null) player.openNVRCall();
    }

    public void stopNVRCall() {
        if (player != null) player.stopNVRCall();
    }

    public void ptz(int type, int state) {
        if (player != null) player.ptz(type, state);
    }

    public void setVRMode(int mode) {
        if (player != null) player.setVRMode(mode);
    }

    public View getPlayView() {
        // Null while no player is set.
        return player != null ? player.getPlayView() : null;
    }
}
