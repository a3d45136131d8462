/*
 * Error codes differ by ad type: splash, interstitial and reward report "e100", while banner and
 * feed report "e101". Interstitial failures go through the banner error helper, not an
 * interstitial one. preload only calls the synchronized initSdk, which has an empty body. Unlike a
 * lookup through config lists, pause, resume and destroy here use the ad id itself as the adCache
 * key.
 */
package com.smart.system.jjcommon;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLogger;
import com.smart.system.jjcommon.manager.BaseAdManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Singleton manager whose load methods each report an error code through the base helpers. Pause,
 * resume and destroy look the ad up in adCache by id.
 */
public class BaiduAdManager extends BaseAdManager {
    private volatile static BaiduAdManager instance;

    /**
     * Set before the constructor body runs, so the constructor log shows checkSdkSupport's result,
     * which is always false.
     */
    private boolean supportBdSdk = checkSdkSupport();


    private BaiduAdManager() {
        AdLogger.log("BdAdManager", "mIsSupportBdSdk = " + supportBdSdk);
    }

    /**
     * Double-checked locking on the class; the volatile field lets other threads see the fully
     * built instance.
     */
    public static BaiduAdManager getInstance() {
        if (instance == null) {
            synchronized (BaiduAdManager.class) {
                if (instance == null) {
                    instance = new BaiduAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null if getInstance has not yet been called.
     */
    public static BaiduAdManager peekInstance() {
        return instance;
    }

    private boolean checkSdkSupport() {
        return false;
    }

    /**
     * Weak keys: an entry can be dropped once its id string is no longer strongly referenced,
     * after which pause, resume and destroy become no-ops for it.
     */
    private Map<String, BaseAd> adCache = new WeakHashMap<>();

    @Override
    public void preload(Context context, AdConfigData adConfig) {
        initSdk(context);
    }

    /**
     * Synchronized on the manager, so concurrent preloads take turns entering this method.
     */
    private synchronized void initSdk(Context context) {
    }

    @Override
    public void loadSplashAd(Activity activity, String fromId, ViewGroup viewGroup, AdConfigData adConfig, JJAdManager.LoadSplashListener adListener, boolean finishOnClose, AdPosition adPosition) {
        reportSplashError(activity, adListener, "e100");
    }

    @Override
    public void loadBannerAd(Context context, String fromId, AdConfigData adConfig, JJAdManager.BannerAdListener adListener, AdPosition adPosition) {
        AdLogger.log("BdAdManager", "getBannerAdView -> BD");
        reportBannerAdError(adListener, "e101", adConfig);
    }

    @Override
    public void loadInterstitialAd(Context context, String fromId, AdConfigData adConfig, JJAdManager.BannerAdListener adListener, AdPosition adPosition) {
        AdLogger.log("BdAdManager", "getInterstitialAdView -> BD");
        reportBannerAdError(adListener, "e100", adConfig);
    }

    @Override
    public void loadRewardAd(Context context, String fromId, AdConfigData adConfig, JJAdManager.RewardAdListener adListener, boolean playAfterLoad) {
        AdLogger.log("BdAdManager", "showRewardAd -> BD");
        reportRewardAdError(adListener, "e100", adConfig);
    }

    @Override
    public void loadFeedAd(Context context, String fromId, AdConfigData adConfig, int adCount, boolean prepareLoaded, JJAdManager.FeedAdListener adListener, AdPosition adPosition) {
        AdLogger.log("BdAdManager", "getFeedAdView -> BD");
        reportFeedAdError(adListener, "e101", adConfig);
    }

    @Override
    public void onPause(String adId) {
        AdLogger.log("BdAdManager", "onPause adId= " + adId);
        BaseAd baseAd = adCache.get(adId);
        if (baseAd != null) {
            baseAd.pauseAd();
        }
    }

    /**
     * Destroys the ad and removes it from adCache, so a second call with the same id does nothing.
     */
    @Override
    public void onDestroy(String adId) {
        AdLogger.log("BdAdManager", "onDestroy adId= " + adId);
        BaseAd baseAd = adCache.get(adId);
        if (baseAd != null) {
            baseAd.destroyAd();
            adCache.remove(adId);
        }
    }

    @Override
    public void onResume(String adId) {
        AdLogger.log("BdAdManager", "onResume adId= " + adId);
        BaseAd baseAd = adCache.get(adId);
        if (baseAd != null) {
            baseAd.resumeAd();
        }
    }
}
