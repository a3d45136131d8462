/*
 * Singleton ad manager for the vivo network behind the BaseAdManager interface. Each load call
 * immediately reports an error code through the matching BaseAdManager report method instead of
 * loading an ad: splash "e100", feed "e102", and banner, reward and interstitial "e101". The
 * lifecycle callbacks look up the ad id's config list in AdConfigManager and act on any BaseAd
 * cached under each entry's partnerPosId. A destroyed ad is also removed from that cache.
 */
package com.smart.system.jjcommon.vivo;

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

public class VivoAdManager2 extends BaseAdManager {

    /**
     * Keyed by partner position id. Being a WeakHashMap, an entry can drop out once its key string
     * is no longer strongly referenced elsewhere.
     */
    private Map<String, BaseAd> adCache = new WeakHashMap<>();
    private static volatile VivoAdManager2 sInstance;
    /**
     * Always false, because isVivoSdkAvailable returns a constant.
     */
    private boolean supportsVivoSdk = isVivoSdkAvailable();

    private VivoAdManager2() {
        AdLogger.i("VivoAdManager", "mIsSupportTTSdk = " + supportsVivoSdk);
    }

    /**
     * Returns null if getInstance has never been called, without creating the manager.
     */
    public static VivoAdManager2 peekInstance(){
        return sInstance;
    }

    /**
     * Double-checked creation relies on sInstance being volatile, so other threads see a fully
     * constructed manager.
     */
    public static VivoAdManager2 getInstance() {
        if (sInstance == null) {
            synchronized (VivoAdManager2.class) {
                if (sInstance == null) {
                    sInstance = new VivoAdManager2();
                }
            }
        }
        return sInstance;
    }

    private boolean isVivoSdkAvailable() {
        return false;
    }

    @Override
    public void prepare(Activity activity, AdConfigData adConfigData) {
        AdLogger.i("VivoAdManager", "showSplashEyeView.." + adConfigData);
    }

    @Override
    public void onResume(String adId) {
        AdLogger.i("VivoAdManager", "onResume adId= " + adId);
        // The list is iterated directly, so adId must have an entry in the config map.
        List<AdConfigData> adConfigDatas = AdConfigManager.getAdConfigMap().get(adId);
        for (AdConfigData data : adConfigDatas) {
            BaseAd baseAd = adCache.get(data.partnerPosId);
            if (baseAd != null) {
                baseAd.resumeAd();
            }
        }
    }

    @Override
    public void loadSplashAd(Activity activity, String fromId, ViewGroup adContainer, AdConfigData adConfigData, JJAdManager.LoadSplashListener loadSplashListener, boolean finishOnClose, AdPosition adPosition) {
        reportSplashError(activity, loadSplashListener, "e100");
    }

    @Override
    public void onPause(String adId) {
        AdLogger.i("VivoAdManager", "onPause adId= " + adId);
        // The same lookup as onResume applies, so adId must be present in the config map.
        List<AdConfigData> adConfigDatas = AdConfigManager.getAdConfigMap().get(adId);
        for (AdConfigData data : adConfigDatas) {
            BaseAd baseAd = adCache.get(data.partnerPosId);
            if (baseAd != null) {
                baseAd.pauseAd();
            }
        }
    }

    @Override
    public void onDestroy(String adId) {
        AdLogger.i("VivoAdManager", "onDestroy adId= " + adId);
        List<AdConfigData> adConfigDatas = AdConfigManager.getAdConfigMap().get(adId);
        for (AdConfigData data : adConfigDatas) {
            BaseAd baseAd = adCache.get(data.partnerPosId);
            if (baseAd != null) {
                // The ad is destroyed first and then dropped from the cache, so later resume or
                // pause calls for this id find nothing to act on.
                baseAd.destroyAd();
                adCache.remove(data.partnerPosId);
            }
        }
    }

    private synchronized void initVivoSdk(Context context, String appId) {
    }

    @Override
    public void preload(final Context context, final AdConfigData adConfigData) {
        // Passes the config's partner app id to initVivoSdk, which is synchronized on this manager
        // instance.
        initVivoSdk(context, adConfigData.partnerAppId);
    }

    @Override
    public void loadFeedAd(Context context, String fromId, AdConfigData adConfigData, int adCount, boolean loadOnly, JJAdManager.FeedAdListener feedAdListener, AdPosition adPosition) {
        AdLogger.i("VivoAdManager", "getFeedAdView -> ");
        // Reports "e102" through the feed listener with the config attached, whatever adCount or
        // loadOnly were requested.
        reportFeedAdError(feedAdListener, "e102", adConfigData);
    }

    @Override
    public void loadBannerAd(Context context, String fromId, AdConfigData adConfigData, JJAdManager.BannerAdListener bannerAdListener, AdPosition adPosition) {
        AdLogger.i("VivoAdManager", "getBannerAdView -> TT");
        reportBannerAdError(bannerAdListener, "e101", adConfigData);
    }

    @Override
    public void loadRewardAd(Context context, String fromId, AdConfigData adConfigData, JJAdManager.RewardAdListener rewardAdListener, boolean playAfterLoad) {
        AdLogger.i("VivoAdManager", "showRewardAd -> TT");
        reportRewardAdError(rewardAdListener, "e101", adConfigData);
    }

    @Override
    public void loadInterstitialAd(Context context, String fromId, AdConfigData adConfigData, JJAdManager.BannerAdListener adListener, AdPosition adPosition) {
        AdLogger.i("VivoAdManager", "getInterstitialAdView -> TT");
        reportInterstitialAdError(adListener, "e101", adConfigData);
    }

}
