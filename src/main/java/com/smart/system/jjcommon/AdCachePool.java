/*
 * Keeps loaded partner ads in a static map keyed by partner position id, each entry a list of
 * CachedAd that records its load time. pollCachedAd hands out one unexpired ad for a position and
 * takes it out of the list. Both methods first drop and release every entry whose age has reached
 * adConfig.adCacheTime, so a count or a poll only ever reflects unexpired ads.
 */
package com.smart.system.jjcommon;

import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdCachePool {
    private static final String TAG = "a";
    /**
     * Keyed by AdConfigData.partnerPosId; the map is static, so every caller shares the same
     * lists.
     */
    private static HashMap<String, List<CachedAd>> cacheMap = new HashMap<>();

    public static class CachedAd<T> {
        private String adId;
        private long loadTime;
        private T ad;

        public T getAd() {
            return ad;
        }

        public void release() {

        }
    }

    public static CachedAd pollCachedAd(AdConfigData adConfig) {
        List<CachedAd> removeList = new ArrayList<>();
        CachedAd findAd = null;
        List<CachedAd> cachedAdList = cacheMap.get(adConfig.partnerPosId);
        AdLogger.log(TAG, "getCacheAd..正在从缓存池里获取一个广告" + cachedAdList + "adId=" + adConfig.partnerPosId);
        if (cachedAdList == null) {
            return null;
        }
        // Scans from the end of the list, so the last qualifying entry wins. Age must be strictly
        // below adCacheTime: with adCacheTime 30000, an ad loaded 29999 ms ago qualifies and one
        // loaded 30000 ms ago does not.
        for (int i = cachedAdList.size() - 1; i >= 0; i--) {
            CachedAd ownedAd = cachedAdList.get(i);
            AdLogger.log(TAG, "getCacheAd..从缓存池里获取一个缓存广告" + ownedAd.adId);
            if (adConfig.partnerPosId.equals(ownedAd.adId) && (System.currentTimeMillis() - ownedAd.loadTime) < adConfig.adCacheTime) {
                AdLogger.log(TAG, "getCacheAd..获取到一个缓存广告");
                findAd = ownedAd;
                break;
            }
        }
        // Expired entries are collected first and removed in a separate loop, because removing
        // inside a for-each over the same list throws ConcurrentModificationException.
        for (CachedAd ownedAd : cachedAdList) {
            if ((System.currentTimeMillis() - ownedAd.loadTime) >= adConfig.adCacheTime) {
                AdLogger.log(TAG, "getCacheAd..获取缓存池里广告时移除超时广告" + System.currentTimeMillis() + "owneAd.mloadTime" + ownedAd.loadTime);
                removeList.add(ownedAd);
            }
        }
        for (CachedAd ownedAd : removeList) {
            cachedAdList.remove(ownedAd);
            ownedAd.release();
        }
        // Removing the returned ad keeps a later poll from handing out the same instance.
        if (findAd != null) {
            cachedAdList.remove(findAd);
        }
        return findAd;
    }

    /**
     * Evicts expired ads with the same age rule as pollCachedAd, then counts the rest; returns 0
     * when the position has no list.
     */
    public static int getCachedAdCount(AdConfigData adConfig) {
        List<CachedAd> removeList = new ArrayList<>();
        List<CachedAd> cachedAdList = cacheMap.get(adConfig.partnerPosId);
        if (cachedAdList != null) {
            for (CachedAd ownedAd : cachedAdList) {
                if ((System.currentTimeMillis() - ownedAd.loadTime) >= adConfig.adCacheTime) {
                    AdLogger.log(TAG, "getCachedAdCount..获取缓存池里广告时移除超时广告" + System.currentTimeMillis() + "owneAd.mloadTime" + ownedAd.loadTime);
                    removeList.add(ownedAd);
                }
            }
            for (CachedAd ownedAd : removeList) {
                cachedAdList.remove(ownedAd);
                ownedAd.release();
            }
            AdLogger.log(TAG, adConfig.partnerPosId + "的缓存池中有效广告数量" + cachedAdList.size());
            return cachedAdList.size();
        } else {
            AdLogger.log(TAG, adConfig.partnerPosId + "的缓存池中没有广告");
            return 0;
        }
    }
}
