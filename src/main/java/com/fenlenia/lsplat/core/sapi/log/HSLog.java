package com.fenlenia.lsplat.core.sapi.log;

import android.util.Log;

/**
 * Debug log of the player library; off unless enabled.
 */
public class HSLog {

    private static final String TAG = "HSLog";

    private static boolean enable = false;

    public static boolean enable() {
        return enable;
    }

    public static void d(String msg) {
        if (enable) {
            Log.d(TAG, msg);
        }
    }
}
