/*
 * Thin wrappers over android.util.Log that send debug and error lines to logcat, under the fixed
 * tag ibpct or a given tag; a null message logs as "null".
 */
package com.taltator.ibpct.tools;

import android.util.Log;

public class KLog {

    private static final String TAG = "ibpct";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * A call with exactly two strings resolves to d(tag, msg) instead, because Java prefers the
     * overload without varargs.
     */
    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
