/*
 * Stand-in for the vendor VR renderer com.fh.lib.GLFrameRenderer (native GL, not available):
 * it keeps the texture view and frame size it is given and draws nothing.
 */
package com.fh.lib;

import android.opengl.GLSurfaceView;

import com.fenlenia.lsplat.btv.player.ls.MyZoomTextureView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLFrameRenderer implements GLSurfaceView.Renderer {

    public static boolean isPlayer = false;

    private MyZoomTextureView textureView;
    private int frameWidth;
    private int frameHeight;

    public void setMyTextureView(MyZoomTextureView textureView) {
        this.textureView = textureView;
    }

    public void refreshFrameSize(int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
