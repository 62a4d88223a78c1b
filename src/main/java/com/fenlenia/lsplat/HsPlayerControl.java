package com.fenlenia.lsplat;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Entry of the player library: holds the application context and runs the players' work.
 * post(runnable, 1) queues a device command on the command thread, in order; post(runnable, 3)
 * runs view work on the main thread.
 */
public class HsPlayerControl {

    private static final HsPlayerControl ourInstance = new HsPlayerControl();

    private Context applicationContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler cmdHandler;

    private HsPlayerControl() {
    }

    public static HsPlayerControl getInstance() {
        return ourInstance;
    }

    public void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void post(Runnable runnable, int which) {
        if (which == 3) {
            mainHandler.post(runnable);
            return;
        }
        getCmdHandler().post(runnable);
    }

    private synchronized Handler getCmdHandler() {
        if (cmdHandler == null) {
            HandlerThread handlerThread = new HandlerThread("HsPlayerCmdThread");
            handlerThread.start();
            cmdHandler = new Handler(handlerThread.getLooper());
        }
        return cmdHandler;
    }
}
