/*
 * Keeps per-ad request and show counters in one preferences file. Each key is "request_" or
 * "show_" followed by the ad id and the partner position id, joined by an underscore. Both
 * increments read the stored value and write it back plus one while holding the instance lock.
 */
package com.smart.system.jjcommon.util.prefs;

import android.content.Context;

/**
 * Request and show counts per ad id and partner position id, kept across starts.
 */
public class AdStatistics extends PreferenceStore {
    private static volatile AdStatistics instance;

    private AdStatistics(Context context) {
        super(context, "smart_ad_statistics", Context.MODE_PRIVATE);
    }

    public static AdStatistics getInstance(Context context) {
        if (instance == null) {
            synchronized (AdStatistics.class) {
                if (instance == null) {
                    instance = new AdStatistics(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public synchronized void increaseRequestCount(String adId, String partnerPosId) {
        // For example, adId "A612" and partnerPosId "p1" give the key "request_A612_p1". A key
        // never written counts as 0.
        String key = "request_" + adId + "_" + partnerPosId;
        putInt(key, getInt(key, 0) + 1);
    }

    public int getRequestCount(String adId, String partnerPosId) {
        return getInt("request_" + adId + "_" + partnerPosId, 0);
    }

    public synchronized void recordShow(String adId, String partnerPosId) {
        String key = "show_" + adId + "_" + partnerPosId;
        putInt(key, getInt(key, 0) + 1);
    }
}
