/*
 * Wraps one SharedPreferences file, opened once at construction, which subclasses read and write
 * through. Each write opens its own editor and commits with apply. The in-memory value changes at
 * once, while the disk write happens in the background.
 */
package com.smart.system.jjcommon.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file of the library.
 */
public class PreferenceStore {
    private final SharedPreferences preferences;

    public PreferenceStore(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key) {
        // A null result marks a key that was never written or was removed by clear.
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
