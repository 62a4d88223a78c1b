/*
 * Stand-in for ijkplayer's IMediaPlayer (the native ijkplayer fork is not available): the player
 * interface and listener types the app's player library calls.
 */
package tv.danmaku.ijk.media.player;

import android.view.Surface;

public interface IMediaPlayer {

    int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    void start();

    void setVolume(float leftVolume, float rightVolume);

    void setSurface(Surface surface);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);

        boolean onInfoSEI(IMediaPlayer mp, int what, int extra, String info);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }
}
