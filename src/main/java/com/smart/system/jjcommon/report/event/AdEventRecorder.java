/*
 * Keeps a persistent count of banner closes in its own preferences file, reached through one
 * process-wide instance. Each record call reads the stored count and writes it back plus one.
 */
package com.smart.system.jjcommon.report.event;

import android.content.Context;

import com.smart.system.jjcommon.util.prefs.PreferenceStore;

/**
 * Counts the banner closes the user made, kept across starts.
 */
public class AdEventRecorder extends PreferenceStore {
    private static final String KEY_CLOSE_COUNT = "banner_close_count";
    /**
     * Volatile, so the double-checked getInstance never hands another thread a half-built
     * instance.
     */
    private static volatile AdEventRecorder instance;

    private AdEventRecorder(Context context) {
        super(context, "smart_ad_events", Context.MODE_PRIVATE);
    }

    public static AdEventRecorder getInstance(Context context) {
        if (instance == null) {
            synchronized (AdEventRecorder.class) {
                if (instance == null) {
                    // Only the application context is kept, so the singleton does not hold on to
                    // whichever Activity asked first.
                    instance = new AdEventRecorder(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized, so the read and the write form one step and two closes at once still add two.
     */
    public synchronized void record() {
        putInt(KEY_CLOSE_COUNT, getInt(KEY_CLOSE_COUNT, 0) + 1);
    }
}
