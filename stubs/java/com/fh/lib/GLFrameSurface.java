/*
 * Stand-in for the vendor VR surface com.fh.lib.GLFrameSurface: a plain GLSurfaceView holding a
 * GLFrameRenderer stand-in.
 */
package com.fh.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GLFrameSurface extends GLSurfaceView {

    private final GLFrameRenderer frameRender = new GLFrameRenderer();

    public GLFrameSurface(Context context) {
        this(context, null);
    }

    public GLFrameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLFrameRenderer getFrameRender() {
        return frameRender;
    }
}
