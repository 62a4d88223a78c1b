/*
 * Stand-in for ijkplayer's IjkMediaPlayer (native, not available here). It decodes nothing: it
 * opens the data source url (the local proxy), reports prepared and rendering started once the
 * first bytes arrive, keeps reading the stream while it plays, and while recording writes every
 * byte it receives to the recording file.
 */
package tv.danmaku.ijk.media.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private volatile boolean playing = false;
    private volatile Thread readThread;
    private volatile HttpURLConnection connection;
    private volatile OutputStream recordStream;
    private float speed = 1f;
    private OnPreparedListener onPreparedListener;
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;

    /**
     * Options are ignored in this stub, while ijkplayer passes each one to its native player
     * before preparing.
     */
    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setLogEnabled(boolean enable) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    /**
     * Volume and surface are both ignored here, while ijkplayer applies the volume and renders
     * decoded video onto the surface.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setDataSource(String path) {
        this.dataSource = path;
    }

    public void prepareAsync() {
        String url = dataSource;
        Thread thread = new Thread(() -> readStream(url), "IjkMediaPlayer");
        readThread = thread;
        thread.start();
    }

    private void readStream(String url) {
        boolean rendered = false;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(30000);
            connection = conn;
            InputStream in = conn.getInputStream();
            mainHandler.post(() -> {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(this);
                }
            });
            byte[] buffer = new byte[8 * 1024];
            int read;
            while (readThread == Thread.currentThread() && (read = in.read(buffer)) >= 0) {
                if (read == 0) {
                    continue;
                }
                if (!rendered) {
                    rendered = true;
                    mainHandler.post(() -> {
                        if (onInfoListener != null) {
                            onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                        }
                    });
                }
                OutputStream out = recordStream;
                if (out != null && playing) {
                    out.write(buffer, 0, read);
                }
            }
            if (readThread == Thread.currentThread()) {
                mainHandler.post(() -> {
                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion(this);
                    }
                });
            }
        } catch (IOException e) {
            if (readThread == Thread.currentThread()) {
                mainHandler.post(() -> {
                    if (onErrorListener != null) {
                        onErrorListener.onError(this, -10000, 0);
                    }
                });
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        playing = false;
        readThread = null;
        HttpURLConnection conn = connection;
        connection = null;
        if (conn != null) {
            new Thread(conn::disconnect).start();
        }
        stopRecord();
    }

    public void reset() {
        stop();
        dataSource = null;
    }

    public void release() {
        reset();
        onPreparedListener = null;
        onInfoListener = null;
        onErrorListener = null;
        onCompletionListener = null;
    }

    /**
     * Returns 0 when the file is open for writing, -1 otherwise.
     */
    public int startRecord(String path) {
        try {
            recordStream = new FileOutputStream(path);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public int stopRecord() {
        OutputStream out = recordStream;
        recordStream = null;
        if (out == null) {
            return -1;
        }
        try {
            out.close();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Nothing is decoded, so there is no frame to copy.
     */
    public boolean getCurrentFrame(Bitmap bitmap) {
        return false;
    }

    /**
     * Width and height are fixed at 0 in this stub, while ijkplayer reports the size of the
     * decoded video.
     */
    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    /**
     * Both listeners are dropped in this stub, so no seek-complete or size-change callback ever
     * fires, unlike ijkplayer, which stores and calls them.
     */
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }
}
