package com.smart.system.jjcommon.util.prefs;

import android.content.Context;

/**
 * The last ad config received from the server, restored at start.
 */
public class AdConfigPreferences extends PreferenceStore {
    private static final String KEY_CONFIG = "ad_config";
    private static volatile AdConfigPreferences instance;

    private AdConfigPreferences(Context context) {
        super(context, "smart_ad_config", Context.MODE_PRIVATE);
    }

    public static AdConfigPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (AdConfigPreferences.class) {
                if (instance == null) {
                    instance = new AdConfigPreferences(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The saved config JSON, or null when none was saved.
     */
    public String getConfig() {
        return getString(KEY_CONFIG);
    }

    public void saveConfig(String config) {
        putString(KEY_CONFIG, config);
    }

    public void clearConfig() {
        clear();
    }
}
