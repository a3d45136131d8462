/*
 * Singleton manager for one ad partner whose load calls never load anything: splash, banner,
 * interstitial, feed and reward each report error code "e102" through the BaseAdManager helpers,
 * and preload does nothing. The rejectIllegal methods tell the matching listener that preloading
 * failed with "config error". Pause, resume and destroy take every AdConfigData that
 * AdConfigManager lists under the ad id and act on the BaseAd held in adCache under each config's
 * partnerPosId.
 */
package com.smart.system.jjcommon;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.log.AdLogger;
import com.smart.system.jjcommon.manager.BaseAdManager;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BMobAdManager extends BaseAdManager {
    private volatile static BMobAdManager instance;

    /**
     * Field initializers run before the constructor body, so the constructor logs the value
     * already computed; checkSdkSupport always returns false.
     */
    private boolean supportBMobSdk = checkSdkSupport();

    private BMobAdManager() {
        AdLogger.log("BMOBAdManager", "mIsSupportBMobSdk = " + supportBMobSdk);
    }

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully built
     * instance once it is published.
     */
    public static BMobAdManager getInstance() {
        if (instance == null) {
            synchronized (BMobAdManager.class) {
                if (instance == null) {
                    instance = new BMobAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has been called once; it never creates the instance.
     */
    public static BMobAdManager peekInstance() {
        return instance;
    }

    private boolean checkSdkSupport() {
        return false;
    }

    /**
     * WeakHashMap entries can disappear once no other strong reference holds the key string, so a
     * lookup may miss an ad that was stored earlier.
     */
    private Map<String, BaseAd> adCache = new WeakHashMap<>();

    @Override
    public void preload(Context context, AdConfigData adConfig) {

    }

    @Override
    public void loadSplashAd(Activity activity, String fromId, ViewGroup viewGroup, AdConfigData adConfig, JJAdManager.LoadSplashListener adListener, boolean finishOnClose, AdPosition adPosition) {
        reportSplashError(activity, adListener, "e102");
    }

    @Override
    public void loadBannerAd(Context context, String fromId, AdConfigData adConfig, JJAdManager.BannerAdListener adListener, AdPosition adPosition) {
        AdLogger.log("BMOBAdManager", "getBannerAdView -> BMOB");
        reportBannerAdError(adListener, "e102", adConfig);
    }

    @Override
    public void loadInterstitialAd(Context context, String fromId, AdConfigData adConfig, JJAdManager.BannerAdListener adListener, AdPosition adPosition) {
        AdLogger.log("BMOBAdManager", "getInterstitialAdView -> BMOB");
        reportInterstitialAdError(adListener, "e102", adConfig);
    }

    @Override
    public void loadFeedAd(Context context, String fromId, AdConfigData adConfig, int adCount, boolean prepareLoaded, JJAdManager.FeedAdListener adListener, AdPosition adPosition) {
        AdLogger.log("BMOBAdManager", "getFeedAdView -> BMOB");
        reportFeedAdError(adListener, "e102", adConfig);
    }

    /**
     * Reports a failed preload to the banner-style listener; adCount is not used.
     */
    @Override
    public void rejectIllegalData(Context context, AdInfo adInfo, int adCount) {
        if (adInfo.getAdListener() != null) {
            adInfo.getAdListener().onPreloadResult(false, adInfo.getAdConfigData(), "0", "config error");
        }
    }

    /**
     * Same failure, but sent through the feed listener's onPreLoadDone.
     */
    @Override
    public void rejectIllegalInterstitialData(Context context, AdInfo adInfo, int adCount) {
        AdLogger.log("BMOBAdManager", "preLoadFeedAdView -> TT");
        if (adInfo.getFeedAdListener() != null) {
            adInfo.getFeedAdListener().onPreLoadDone(false, adInfo.getAdConfigData(), "0", "config error");
        }
    }


    @Override
    public void loadRewardAd(Context context, String fromId, AdConfigData adConfig, JJAdManager.RewardAdListener adListener, boolean playAfterLoad) {
        AdLogger.log("BMOBAdManager", "showRewardAd -> BMOB");
        reportRewardAdError(adListener, "e102", adConfig);
    }

    @Override
    public void onPause(String adId) {
        AdLogger.log("BMOBAdManager", "onPause adId= " + adId);
        // The config list for adId is iterated without a null check, so adId must have an entry in
        // the config map. Each config's partnerPosId is the key into adCache.
        List<AdConfigData> configs = AdConfigManager.getAdConfigMap().get(adId);
        for (AdConfigData config : configs) {
            BaseAd baseAd = adCache.get(config.partnerPosId);
            if (baseAd != null) {
                baseAd.pauseAd();
            }
        }
    }

    @Override
    public void onDestroy(String adId) {
        AdLogger.log("BMOBAdManager", "onDestroy adId= " + adId);
        // As in onPause, the config list must exist for adId. The entry is removed after
        // destroyAd, so a later pause or resume for that position finds nothing.
        List<AdConfigData> configs = AdConfigManager.getAdConfigMap().get(adId);
        for (AdConfigData config : configs) {
            BaseAd baseAd = adCache.get(config.partnerPosId);
            if (baseAd != null) {
                baseAd.destroyAd();
                adCache.remove(config.partnerPosId);
            }
        }
    }

    @Override
    public void onResume(String adId) {
        AdLogger.log("BMOBAdManager", "onResume adId= " + adId);
        // Uses the same lookup as onPause: the config list for adId must exist, and only positions
        // still in adCache are resumed.
        List<AdConfigData> configs = AdConfigManager.getAdConfigMap().get(adId);
        for (AdConfigData config : configs) {
            BaseAd baseAd = adCache.get(config.partnerPosId);
            if (baseAd != null) {
                baseAd.resumeAd();
            }
        }
    }
}
