/*
 * Stand-in for the shared analytics library (common.*), which is not available to this build: a
 * plain stand-in that writes each event to the log under the tag "EventReporter".
 */
package common.base.app.analytics;

import android.content.Context;
import android.util.Log;

public class EventReporter {
    private static final String TAG = "EventReporter";

    public static void onEvent(Context context, String event) {
        Log.i(TAG, "onEvent " + event);
    }

    public static void onEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "onEvent " + category + " " + action + " " + label);
    }

    public static void onEvent(Context context, String category, String action, String label, String extra) {
        Log.i(TAG, "onEvent " + category + " " + action + " " + label + " " + extra);
    }

    public static void logEvent(Context context, String eventId, String label) {
        Log.i(TAG, "logEvent " + eventId + " " + label);
    }

    public static void logEventPair(Context context, String event, String keyValue) {
        Log.i(TAG, "logEventPair " + event + " " + keyValue);
    }

    public static void logEventValue(Context context, String eventId, String label, int value) {
        Log.i(TAG, "logEventValue " + eventId + " " + label + " " + value);
    }
}
