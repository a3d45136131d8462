/*
 * Static wrappers over android.util.Log that use the caller's tag: log and debug both write at
 * debug level, and i writes at info level.
 */
package com.smart.system.jjcommon.log;

import android.util.Log;

/**
 * Log output of the ad library.
 */
public class AdLogger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
