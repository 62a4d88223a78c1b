/*
 * Wraps a TextureView so players can bind to its surface through render callbacks and so its
 * measured size follows the shape of the video. The SurfaceTexture listener records the texture
 * and forwards create, change and destroy events to every registered callback, each with the same
 * shared holder. That holder builds one Surface from the current texture on the first bind and
 * hands it to the media player; the destroy event releases it, so a new texture gets a new
 * Surface. Video size, sample aspect ratio and aspect mode each trigger a new layout pass, and
 * pinch gestures scale the view between 1x and 4x.
 */
package com.fenlenia.lsplat.btv.player.ls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;

import com.fenlenia.lsplat.btv.player.ls.view.IRenderView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Texture view the player renders into. It keeps the video aspect ratio (0) or fills its parent
 * (3), and can be pinch-zoomed when zoom is enabled.
 */
public class MyZoomTextureView extends TextureView implements IRenderView {

    /**
     * Copy-on-write, so a callback may be added while events are being forwarded.
     */
    private final List<IRenderCallback> renderCallbacks = new CopyOnWriteArrayList<>();
    private SurfaceTexture surfaceTexture;
    private Surface renderSurface;
    private int videoWidth;
    private int videoHeight;
    private int videoSarNum;
    private int videoSarDen;
    private int aspectRatio = 0;
    private boolean zoomEnable = false;
    private final ScaleGestureDetector scaleGestureDetector;

    public MyZoomTextureView(Context context) {
        this(context, null);
    }

    public MyZoomTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Recorded so that bindToMediaPlayer and addRenderCallback can tell whether a
                // texture is available.
                surfaceTexture = surface;
                for (IRenderCallback callback : renderCallbacks) {
                    callback.onSurfaceCreated(surfaceHolder, width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                for (IRenderCallback callback : renderCallbacks) {
                    // The format is always passed as 0.
                    callback.onSurfaceChanged(surfaceHolder, 0, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                for (IRenderCallback callback : renderCallbacks) {
                    callback.onSurfaceDestroyed(surfaceHolder);
                }
                // Releasing the Surface along with the texture keeps a later bind from reusing a
                // Surface of a dead texture.
                if (renderSurface != null) {
                    renderSurface.release();
                    renderSurface = null;
                }
                surfaceTexture = null;
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Both axes take the new X scale, clamped to 1..4; for example 3.5 × 1.5 = 5.25
                // becomes 4, and 1.0 × 0.8 becomes 1.
                float scale = Math.max(1f, Math.min(4f, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    private final ISurfaceHolder surfaceHolder = new ISurfaceHolder() {
        @Override
        public void bindToMediaPlayer(tv.danmaku.ijk.media.player.IMediaPlayer mp) {
            // Before the texture is available a bind does nothing, so a player has to bind again
            // from onSurfaceCreated.
            if (mp != null && surfaceTexture != null) {
                // One Surface is reused for every bind on the same texture.
                if (renderSurface == null) {
                    renderSurface = new Surface(surfaceTexture);
                }
                mp.setSurface(renderSurface);
            }
        }
    };

    @Override
    public void addRenderCallback(IRenderCallback callback) {
        renderCallbacks.add(callback);
        // A callback added after the texture exists gets onSurfaceCreated at once with the view's
        // current size, so it does not miss the event.
        if (surfaceTexture != null) {
            callback.onSurfaceCreated(surfaceHolder, getWidth(), getHeight());
        }
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        requestLayout();
    }

    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        this.videoSarNum = videoSarNum;
        this.videoSarDen = videoSarDen;
        requestLayout();
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setZoomEnable(boolean zoomEnable) {
        // This only gates touch handling; a zoom already applied stays until resetZoom.
        this.zoomEnable = zoomEnable;
    }

    /**
     * Without an available surface (no hardware layer) the view's own drawing is copied instead.
     */
    @Override
    public Bitmap getBitmap() {
        Bitmap bitmap = super.getBitmap();
        if (bitmap == null && getWidth() > 0 && getHeight() > 0) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    public void resetZoom() {
        setScaleX(1f);
        setScaleY(1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomEnable) {
            scaleGestureDetector.onTouchEvent(event);
        }
        // Returning true while zoom is enabled keeps the rest of the gesture coming to this view.
        return super.onTouchEvent(event) || zoomEnable;
    }

    /**
     * Aspect ratio 3 fills the parent; otherwise the video fits inside it with its own ratio.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the spec size for exact and at-most specs, and the video size only
        // when the spec is unspecified.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (aspectRatio != 3 && videoWidth > 0 && videoHeight > 0) {
            float videoRatio = (float) videoWidth / videoHeight;
            if (videoSarNum > 0 && videoSarDen > 0) {
                // The sample aspect ratio stretches the pixel ratio; for example 720×576 gives
                // 1.25, and with 16:15 it becomes 1.25 × 16 / 15 ≈ 1.333.
                videoRatio = videoRatio * videoSarNum / videoSarDen;
            }
            // The side that would overflow is shrunk; for example a 1920×1080 video in a 1080×1080
            // view keeps width 1080 and gets height 1080 / 1.777 = 607.
            if (width > height * videoRatio) {
                width = (int) (height * videoRatio);
            } else {
                height = (int) (width / videoRatio);
            }
        }
        setMeasuredDimension(width, height);
    }
}
