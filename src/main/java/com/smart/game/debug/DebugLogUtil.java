/*
 * Writes the message to logcat at debug level under the tag.
 */
package com.smart.game.debug;

import android.util.Log;

public class DebugLogUtil {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
