package com.fenlenia.lsplat.btv.player.ls.view;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A view the player renders into, reporting its surface through render callbacks.
 */
public interface IRenderView {

    void addRenderCallback(IRenderCallback callback);

    interface ISurfaceHolder {
        void bindToMediaPlayer(IMediaPlayer mp);
    }

    interface IRenderCallback {
        void onSurfaceCreated(ISurfaceHolder holder, int width, int height);

        void onSurfaceChanged(ISurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(ISurfaceHolder holder);
    }
}
