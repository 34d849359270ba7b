/*
 * Writes to the Android log at verbose, debug or info level, all under one tag, so a single logcat
 * filter on that tag shows every message.
 */
package com.brabelio.lib.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "brabelio";

    public static void log(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
