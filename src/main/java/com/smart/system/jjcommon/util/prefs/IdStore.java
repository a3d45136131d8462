/*
 * Persists one encoded device id string in its own preferences file, behind a lazily created
 * process-wide instance. getDeviceId returns null until saveDeviceId has stored a value.
 */
package com.smart.system.jjcommon.util.prefs;

import android.content.Context;

/**
 * The encoded device id, kept across starts.
 */
public class IdStore extends PreferenceStore {
    private static final String KEY_DEVICE_ID = "device_id";
    private static volatile IdStore instance;

    private IdStore(Context context) {
        super(context, "smart_ad_ids", Context.MODE_PRIVATE);
    }

    public static IdStore getInstance(Context context) {
        if (instance == null) {
            synchronized (IdStore.class) {
                if (instance == null) {
                    // Only the application context is kept, so the instance never pins an
                    // Activity.
                    instance = new IdStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getDeviceId() {
        return getString(KEY_DEVICE_ID);
    }

    public void saveDeviceId(String deviceId) {
        putString(KEY_DEVICE_ID, deviceId);
    }
}
