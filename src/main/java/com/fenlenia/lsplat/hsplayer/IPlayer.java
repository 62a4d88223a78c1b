package com.fenlenia.lsplat.hsplayer;

import java.util.List;

/**
 * A player and the listeners it reports through. Status bits: 1 stopped, 2 loading, 4 playing,
 * 8 error or released, 0x10 sound, 0x20 talk, 0x40 recording, 0x80 NVR call, 0x100 paused.
 */
public interface IPlayer {

    interface OnRenderedFirstFrameListener {
        void onRenderedFirstFrame();
    }

    interface OnPlayerStateChangedListener {
        void onPlayerStateChange(int state);
    }

    interface OnInfoListener {
        void liveStreamInfo(int fluencySupport, int bdSupport, int hdSupport, int highPpdChSupport);

        void liveCurrentStreamInfo(int currentStream);

        void playbackSearchRecordFiles(List<TVideoFile> tVideoFiles);

        void playbackProcess(long process);

        void rate(int rate);
    }

    interface OnErrorListener {
        void onError(IPlayer mp, int error, int extra);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IPlayer mp, int width, int height);
    }
}
