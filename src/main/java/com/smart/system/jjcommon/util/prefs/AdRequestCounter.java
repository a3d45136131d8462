/*
 * Lazily created process-wide singleton over a private preferences store that counts ad requests
 * per configured slot. Each slot's count lives under a key built from five fields of its
 * AdConfigData.
 */
package com.smart.system.jjcommon.util.prefs;

import android.content.Context;

import com.smart.system.jjcommon.config.AdConfigData;

/**
 * Keeps per-slot ad request counts in the "smart_ad_count_preferences" store, opened in private mode.
 */
public class AdRequestCounter extends PreferenceStore {

    private static volatile AdRequestCounter sInstance;

    public static AdRequestCounter getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdRequestCounter.class) {
                if (sInstance == null) {
                    sInstance = new AdRequestCounter(context);
                }
            }
        }
        return sInstance;
    }

    protected AdRequestCounter(Context context) {
        super(context, "smart_ad_count_preferences", Context.MODE_PRIVATE);
    }

    private String buildCountKey(AdConfigData config) {
        // The key joins the ad id, ad type, partner name, partner position id and partner type
        // with "_". For example, ids 5, type 2, partner "X", position "p1" and type 1 give
        // "request_count_5_2_X_p1_1".
        return "request_count_" + config.getAdId() + "_" + config.getAdType() + "_" + config.getPartnerName() + "_" + config.getPartnerPosId() + "_" + config.getPartnerType();
    }

    /**
     * 获取广告请求次数
     */
    public int getRequestCount(AdConfigData config) {
        if (config == null) {
            return 0;
        }
        // A slot with no stored key reads as 0.
        return getInt(buildCountKey(config), 0);
    }

    public void reset() {
        // Clears the whole store, so every slot's count goes back to 0.
        clear();
    }

    /**
     * 将广告请求次数加1
     */
    public void incrementRequestCount(AdConfigData config){
        if (config == null) {
            return;
        }
        // The current count is read and then written back plus one, e.g. 3 becomes 4. The first
        // call on a new slot stores 1.
        int requestCount = this.getRequestCount(config);
        putInt(buildCountKey(config), requestCount + 1);
    }

}
