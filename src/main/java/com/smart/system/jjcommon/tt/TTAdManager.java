/*
 * Lazily created singleton ad manager that answers each load request for splash, feed, banner,
 * reward and interstitial ads by passing error code e102 to BaseAdManager's report helpers. Three
 * rejection hooks, for general, interstitial and banner data, tell an optional preload listener on
 * the AdInfo that the data was refused. Lifecycle calls map an ad id to its AdConfigData list in
 * AdConfigManager's shared map and pause, resume or destroy any controller held under each
 * config's partnerPosId; that list must exist for the id.
 */
package com.smart.system.jjcommon.tt;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.jjcommon.AdInfo;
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

public class TTAdManager extends BaseAdManager {

    /**
     * Volatile so a thread passing the unlocked null check in getInstance sees a fully built
     * manager; the locked recheck keeps creation to one instance.
     */
    private static volatile TTAdManager instance = null;
    //TT广告是否已经接入
    private boolean supportTTSdk = false;

    /**
     * Controllers keyed by partnerPosId in a WeakHashMap; an entry can be dropped once its key
     * String is no longer strongly reachable, so lookups are null-checked.
     */
    private Map<String, BaseAd> adControllers;

    private TTAdManager() {
        this.adControllers = new WeakHashMap<>();
        supportTTSdk = isTTSdkSupported();
        AdLogger.log("TTAdManager", "mIsSupportTTSdk = " + supportTTSdk);
    }

    public static TTAdManager getInstance() {
        if (instance == null) {
            synchronized (TTAdManager.class) {
                if (instance == null) {
                    instance = new TTAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the instance without creating it, so callers get null before the first getInstance.
     */
    public static TTAdManager peekInstance() {
        return instance;
    }

    @Override
    public void prepare(Activity activity, AdConfigData adConfigData) {
        AdLogger.log("TTAdManager", "showSplashEyeView.." + adConfigData);
    }

    @Override
    public void preload(Context context, AdConfigData adConfigData) {
    }

    @Override
    public void loadSplashAd(Activity activity, String fromId, ViewGroup container, AdConfigData adConfigData, JJAdManager.LoadSplashListener listener, boolean finishOnClose, AdPosition adPosition) {
        // Splash reports e102 without reading container, fromId, finishOnClose or adPosition.
        reportSplashError(activity, listener, "e102");
    }

    @Override
    public void rejectIllegalData(Context context, AdInfo adInfo, int imgWidth) {
        // rejectIllegalData and rejectIllegalBannerData use getPreloadListener, while
        // rejectIllegalInterstitialData uses getFeedPreloadListener; each sends false, the ad id,
        // "0" and "illegal data", and does nothing when its listener is null.
        if (adInfo.getPreloadListener() != null) {
            adInfo.getPreloadListener().onResult(false, adInfo.getAdId(), "0", "illegal data");
        }
    }

    @Override
    public void loadFeedAd(Context context, String fromId, AdConfigData adConfigData, int adCount, boolean closableFeedAdEnableCache, JJAdManager.FeedAdListener feedAdListener, AdPosition adPosition) {
        AdLogger.log("TTAdManager", "getFeedAdView -> TT");
        // Every load method here reports e102; e.g. loadFeedAd hands feedAdListener, "e102" and
        // adConfigData to reportFeedAdError, and adCount and closableFeedAdEnableCache are not
        // read.
        reportFeedAdError(feedAdListener, "e102", adConfigData);
    }

    @Override
    public void loadBannerAd(Context context, String fromId, AdConfigData adConfigData, JJAdManager.BannerAdListener adListener, AdPosition adPosition) {
        AdLogger.log("TTAdManager", "getBannerAdView -> TT");
        reportBannerAdError(adListener, "e102", adConfigData);
    }

    @Override
    public void loadRewardAd(Context context, String fromId, AdConfigData adConfigData, JJAdManager.RewardAdListener rewardAdListener, boolean playAfterLoad) {
        AdLogger.log("TTAdManager", "showRewardAd -> TT");
        reportRewardAdError(rewardAdListener, "e102", adConfigData);
    }

    /**
     * Destroys and drops each held controller for the group's configs. adId must have an
     * entry in AdConfigManager's map, or the loop throws NullPointerException.
     */
    @Override
    public void onDestroy(String adId) {
        AdLogger.log("TTAdManager", "onDestroy adId= " + adId);
        List<AdConfigData> adConfigDataList = AdConfigManager.getAdConfigMap().get(adId);
        BaseAd adController;
        // An empty list does nothing. A partnerPosId listed twice is destroyed only once, since
        // the first pass removes it and the second lookup misses.
        for (AdConfigData adConfigData : adConfigDataList) {
            adController = adControllers.get(adConfigData.partnerPosId);
            if (adController != null) {
                adController.destroyAd();
                // Removal after destroyAd keeps later onResume or onPause from reaching a
                // destroyed controller.
                adControllers.remove(adConfigData.partnerPosId);
            }
        }
    }

    @Override
    public void rejectIllegalInterstitialData(Context context, AdInfo adInfo, int imgWidth) {
        AdLogger.log("TTAdManager", "preLoadFeedAdView -> TT");
        // Uses the feed preload listener, not the plain one used by the other two rejection hooks;
        // context and imgWidth are ignored.
        if (adInfo.getFeedPreloadListener() != null) {
            adInfo.getFeedPreloadListener().onResult(false, adInfo.getAdId(), "0", "illegal data");
        }
    }

    @Override
    public void loadInterstitialAd(Context context, String fromId, AdConfigData adConfigData, JJAdManager.BannerAdListener adListener, AdPosition adPosition) {
        AdLogger.log("TTAdManager", "getInterstitialAdView -> TT");
        reportInterstitialAdError(adListener, "e102", adConfigData);
    }

    /**
     * Resumes held controllers for the group and keeps them in the map. Same non-null list rule
     * as onDestroy.
     */
    @Override
    public void onResume(String adId) {
        AdLogger.log("TTAdManager", "onResume adId= " + adId);
        List<AdConfigData> adConfigDataList = AdConfigManager.getAdConfigMap().get(adId);
        BaseAd adController;
        // Entries stay in the map, so a repeated partnerPosId resumes the same controller once per
        // occurrence.
        for (AdConfigData adConfigData : adConfigDataList) {
            adController = adControllers.get(adConfigData.partnerPosId);
            if (adController != null) {
                adController.resumeAd();
            }
        }
    }

    @Override
    public void rejectIllegalBannerData(Context context, AdInfo adInfo, int imgWidth) {
        // Same body as rejectIllegalData: only the result callback fires, and a null listener
        // makes the call a no-op.
        if (adInfo.getPreloadListener() != null) {
            adInfo.getPreloadListener().onResult(false, adInfo.getAdId(), "0", "illegal data");
        }
    }

    /**
     * Pauses held controllers for the group without removing them.
     */
    @Override
    public void onPause(String adId) {
        AdLogger.log("TTAdManager", "onPause adId= " + adId);
        List<AdConfigData> adConfigDataList = AdConfigManager.getAdConfigMap().get(adId);
        BaseAd adController;
        // Lookup misses are skipped; the list for adId must still be non-null.
        for (AdConfigData adConfigData : adConfigDataList) {
            adController = adControllers.get(adConfigData.partnerPosId);
            if (adController != null) {
                adController.pauseAd();
            }
        }
    }
    /**
     * 是否支持TT广告
     */
    private boolean isTTSdkSupported() {
        // Fixed at true, so supportTTSdk is true for the singleton.
        return true;
    }
}
