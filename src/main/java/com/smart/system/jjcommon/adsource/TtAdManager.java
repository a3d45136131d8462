/*
 * Provides a singleton ad manager whose load methods never reach an ad SDK: each one passes its
 * listener straight to the matching report*Error helper. At construction it still checks by
 * reflection whether a particular SDK class is on the classpath. It also keeps a per-position
 * loader map that the lifecycle methods walk: for an ad id they fetch its configs and destroy,
 * resume or pause the cached loader of each position.
 */
package com.smart.system.jjcommon.adsource;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.BaseAd;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.log.AdLogger;
import com.smart.system.jjcommon.manager.BaseAdManager;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * UM 广告管理类，所有广告请求均以 e102 失败返回
 */
public class TtAdManager extends BaseAdManager {
    /**
     * volatile so the unsynchronized first check in getInstance sees a fully constructed manager.
     */
    private volatile static TtAdManager instance;

    //UMUnionSdk 是否可用
    private boolean supportsUmSdk = false;
    /**
     * Keyed by partner position id. Entries leave only through onDestroy, or through the
     * WeakHashMap once nothing else holds the key string.
     */
    private Map<String, BaseAd> adCache = new WeakHashMap<>();

    private TtAdManager() {
        // Found by reflection once, when the singleton is built.
        supportsUmSdk = isUmSdkAvailable();
        AdLogger.log("TTAdManager", "mIsSupportTTSdk = " + supportsUmSdk);
    }

    /**
     * Double-checked locking: only the first callers take the class lock, and at most one instance
     * is built.
     */
    public static TtAdManager getInstance() {
        if (instance == null) {
            synchronized (TtAdManager.class) {
                if (instance == null) {
                    instance = new TtAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run once, and never builds the manager.
     */
    public static TtAdManager peekInstance() {
        return instance;
    }

    /**
     * prepare and preload are empty for this source.
     */
    @Override
    public void prepare(Activity activity, AdConfigData adData) {
    }

    @Override
    public void loadSplashAd(Activity activity, String fromId, ViewGroup rootView, AdConfigData adData, JJAdManager.LoadSplashListener listener, boolean finishOnClose, AdPosition adPosition) {
        // The splash error is passed the Activity, while the other errors are passed the config.
        reportSplashError(activity, listener, "e102");
    }

    @Override
    public void preload(Context context, AdConfigData adData) {
    }

    @Override
    public void loadFeedAd(Context context, String fromId, AdConfigData adData, int adCount, boolean disableForbidCheck, JJAdManager.FeedAdListener listener, AdPosition adPosition) {
        AdLogger.log("TTAdManager", "getFeedAdView -> UM");
        reportFeedAdError(listener, "e102", adData);
    }

    @Override
    public void loadBannerAd(Context context, String fromId, AdConfigData adData, JJAdManager.BannerAdListener listener, AdPosition adPosition) {
        AdLogger.log("TTAdManager", "getBannerAdView -> TT");
        reportBannerAdError(listener, "e102", adData);
    }

    @Override
    public void loadInterstitialAd(Context context, String fromId, AdConfigData adData, JJAdManager.BannerAdListener listener, AdPosition adPosition) {
        AdLogger.log("TTAdManager", "getInterstitialAdView -> TT");
        reportInterstitialAdError(listener, "e102", adData);
    }

    @Override
    public void loadDrawAd(Context context, String fromId, AdConfigData adData, int adCount, JJAdManager.DrawAdEventListener listener, AdPosition adPosition) {
        // Draw requests are refused like the rest but are not logged first.
        reportDrawAdError(listener, "e102", adData);
    }

    @Override
    public void loadRewardAd(Context context, String fromId, AdConfigData adData, JJAdManager.RewardAdListener listener, boolean playAfterLoad) {
        AdLogger.log("TTAdManager", "showRewardAd -> TT");
        reportRewardAdError(listener, "e102", adData);
    }

    /**
     * 是否集成了 UMUnionSdk
     *
     * @return {@code true}：是<br>{@code false}：否
     */
    private boolean isUmSdkAvailable() {
        // A missing class is caught and printed, so the constructor does not fail on it; the
        // result is simply false.
        boolean isAvailable;
        try {
            Class.forName("com.umeng.union.UMUnionSdk");
            isAvailable = true;
        } catch (ClassNotFoundException e) {
            isAvailable = false;
            e.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * Lifecycle calls use the shared config map from AdConfigManager to find every position that
     * belongs to adId.
     */
    @Override
    public void onDestroy(String adId) {
        AdLogger.log("TTAdManager", "onDestroy adId= " + adId);
        Map<String, List<AdConfigData>> adConfigMap = AdConfigManager.getAdConfigMap();

        //取出对应的广告配置，并销毁
        List<AdConfigData> adConfigs = adConfigMap.get(adId);
        // adId must have an entry in the config map, because the list is iterated without
        // a null check.
        for (AdConfigData adConfigData : adConfigs) {
            // Destroyed loaders are also removed, so later lifecycle calls for the same positions
            // skip them.
            BaseAd baseAd = adCache.get(adConfigData.partnerPosId);
            if (baseAd != null) {
                baseAd.destroyAd();
                adCache.remove(adConfigData.partnerPosId);
            }
        }
    }

    @Override
    public void onResume(String adId) {
        AdLogger.log("TTAdManager", "onResume adId= " + adId);
        Map<String, List<AdConfigData>> adConfigMap = AdConfigManager.getAdConfigMap();

        //取出对应的广告配置，并恢复
        List<AdConfigData> adConfigs = adConfigMap.get(adId);
        // Same precondition as onDestroy: the config map must hold a list for adId.
        for (AdConfigData adConfigData : adConfigs) {
            // Resume leaves the entry in the cache; a position with no cached loader is skipped.
            BaseAd baseAd = adCache.get(adConfigData.partnerPosId);
            if (baseAd != null) {
                baseAd.resumeAd();
            }
        }
    }

    @Override
    public void onPause(String adId) {
        AdLogger.log("TTAdManager", "onPause adId= " + adId);
        Map<String, List<AdConfigData>> adConfigMap = AdConfigManager.getAdConfigMap();

        //取出对应的广告配置，并暂停
        List<AdConfigData> adConfigs = adConfigMap.get(adId);
        // Same precondition: an adId missing from the config map fails here.
        for (AdConfigData adConfigData : adConfigs) {
            // Pause likewise acts only on loaders still present in the map.
            BaseAd baseAd = adCache.get(adConfigData.partnerPosId);
            if (baseAd != null) {
                baseAd.pauseAd();
            }
        }
    }

}
