/*
 * Lazily created singleton ad manager that answers every load request for splash, feed, banner,
 * reward and interstitial ads by passing an error code to BaseAdManager's report helpers instead
 * of loading an ad. Lifecycle calls (onResume, onPause, onDestroy) take an ad id, look up its
 * AdConfigData list in AdConfigManager's shared map, and act on any BaseAd controller held under
 * each config's partnerPosId. prepare only logs and preload does nothing, so loads need no setup
 * call first.
 */
package com.smart.system.jjcommon.gromore;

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

public class TTGroMoreAdManager extends BaseAdManager {

    /**
     * Volatile so that a thread whose unsynchronized null check in getInstance sees a non-null
     * value also sees a fully constructed manager; the second check inside the lock keeps two
     * racing threads from each building one.
     */
    private static volatile TTGroMoreAdManager instance = null;
    //TT广告是否已经接入
    private boolean supportTTSdk = false;

    /**
     * Controllers keyed by partnerPosId. Being a WeakHashMap, an entry can vanish once its key
     * String is no longer strongly reachable elsewhere, so lifecycle lookups may return null even
     * for a stored controller; each loop below checks for null.
     */
    private Map<String, BaseAd> adControllers;

    private TTGroMoreAdManager() {
        this.adControllers = new WeakHashMap<>();
        supportTTSdk = isTTSdkSupported();
        AdLogger.log("TTGroMoreAdManager", "mIsSupportTTSdk = " + supportTTSdk);
    }

    public static TTGroMoreAdManager getInstance() {
        if (instance == null) {
            synchronized (TTGroMoreAdManager.class) {
                if (instance == null) {
                    instance = new TTGroMoreAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the current instance without creating one, so it is null until getInstance has run
     * once.
     */
    public static TTGroMoreAdManager peekInstance() {
        return instance;
    }

    @Override
    public void prepare(Activity activity, AdConfigData adConfigData) {
        AdLogger.log("TTGroMoreAdManager", "showSplashEyeView.." + adConfigData);
    }

    @Override
    public void preload(Context context, AdConfigData adConfigData) {
    }

    @Override
    public void loadSplashAd(Activity activity, String fromId, ViewGroup container, AdConfigData adConfigData, JJAdManager.LoadSplashListener listener, boolean finishOnClose, AdPosition adPosition) {
        // container, fromId, finishOnClose and adPosition are not read; the listener only receives
        // e102 through the base helper.
        reportSplashError(activity, listener, "e102");
    }

    @Override
    public void loadFeedAd(Context context, String fromId, AdConfigData adConfigData, int adCount, boolean closableFeedAdEnableCache, JJAdManager.FeedAdListener feedAdListener, AdPosition adPosition) {
        AdLogger.log("TTGroMoreAdManager", "getFeedAdView -> TT");
        // Feed and banner report e101 here, while splash, reward and interstitial report e102; for
        // example loadFeedAd hands feedAdListener, "e101" and the caller's adConfigData to
        // reportFeedAdError.
        reportFeedAdError(feedAdListener, "e101", adConfigData);
    }

    @Override
    public void loadBannerAd(Context context, String fromId, AdConfigData adConfigData, JJAdManager.BannerAdListener adListener, AdPosition adPosition) {
        AdLogger.log("TTGroMoreAdManager", "getBannerAdView -> TT");
        reportBannerAdError(adListener, "e101", adConfigData);
    }

    @Override
    public void loadRewardAd(Context context, String fromId, AdConfigData adConfigData, JJAdManager.RewardAdListener rewardAdListener, boolean playAfterLoad) {
        AdLogger.log("TTGroMoreAdManager", "showRewardAd -> TT");
        reportRewardAdError(rewardAdListener, "e102", adConfigData);
    }

    /**
     * Destroys and drops each held controller for the group's configs. adId must have an
     * entry in AdConfigManager's map, or the loop throws NullPointerException.
     */
    @Override
    public void onDestroy(String adId) {
        AdLogger.log("TTGroMoreAdManager", "onDestroy adId= " + adId);
        List<AdConfigData> adConfigDataList = AdConfigManager.getAdConfigMap().get(adId);
        BaseAd adController;
        // An empty list leaves everything untouched. If two configs share a partnerPosId, the
        // first pass destroys and removes the controller, so the second lookup returns null and
        // destroyAd runs once.
        for (AdConfigData adConfigData : adConfigDataList) {
            adController = adControllers.get(adConfigData.partnerPosId);
            if (adController != null) {
                adController.destroyAd();
                // Removing after destroyAd stops a later onResume or onPause from reaching a
                // destroyed controller.
                adControllers.remove(adConfigData.partnerPosId);
            }
        }
    }

    @Override
    public void rejectIllegalInterstitialData(Context context, AdInfo adInfo, int imgWidth) {
        AdLogger.log("TTGroMoreAdManager", "preLoadFeedAdView -> TT");
        // The feed preload listener is optional; when present it is told the preload failed, with
        // the ad id, "0" and "illegal data". Context and imgWidth are not read.
        if (adInfo.getFeedPreloadListener() != null) {
            adInfo.getFeedPreloadListener().onResult(false, adInfo.getAdId(), "0", "illegal data");
        }
    }

    @Override
    public void loadInterstitialAd(Context context, String fromId, AdConfigData adConfigData, JJAdManager.BannerAdListener adListener, AdPosition adPosition) {
        AdLogger.log("TTGroMoreAdManager", "getInterstitialAdView -> TT");
        reportInterstitialAdError(adListener, "e102", adConfigData);
    }

    /**
     * Resumes held controllers for the group and keeps them in the map. Same non-null list rule
     * as onDestroy.
     */
    @Override
    public void onResume(String adId) {
        AdLogger.log("TTGroMoreAdManager", "onResume adId= " + adId);
        List<AdConfigData> adConfigDataList = AdConfigManager.getAdConfigMap().get(adId);
        BaseAd adController;
        // Nothing is removed here, so a partnerPosId repeated in the list makes resumeAd run once
        // per occurrence.
        for (AdConfigData adConfigData : adConfigDataList) {
            adController = adControllers.get(adConfigData.partnerPosId);
            if (adController != null) {
                adController.resumeAd();
            }
        }
    }

    /**
     * Pauses held controllers for the group without removing them.
     */
    @Override
    public void onPause(String adId) {
        AdLogger.log("TTGroMoreAdManager", "onPause adId= " + adId);
        List<AdConfigData> adConfigDataList = AdConfigManager.getAdConfigMap().get(adId);
        BaseAd adController;
        // Lookup misses are skipped silently; the list from the config map must be non-null here
        // as well.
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
        // Fixed at true, so supportTTSdk is true for this manager.
        return true;
    }
}
