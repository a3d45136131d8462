/*
 * Lazily created singleton ad manager whose load methods for all five ad kinds report an error
 * code through BaseAdManager's helpers rather than loading an ad: e100 for feed and banner, e102
 * for splash, reward and interstitial. Lifecycle calls resolve an ad id to its AdConfigData list
 * in AdConfigManager's shared map and pause, resume or destroy any controller held under each
 * config's partnerPosId. preload flips a one-time initialized flag, and prepare only logs.
 */
package com.smart.system.jjcommon.sigmob;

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

public class SigmobAdManager extends BaseAdManager {

    /**
     * Volatile so the unlocked first check in getInstance never sees a partly built manager; the
     * locked second check keeps creation to one instance.
     */
    private static volatile SigmobAdManager instance = null;
    /**
     * Starts false; the first preload sets it and nothing in this class resets it.
     */
    private boolean initialized = false;
    //Sigmob广告是否已经接入
    private boolean supportSigmobSdk = false;

    /**
     * Controllers keyed by partnerPosId in a WeakHashMap, so an entry can disappear when its key
     * String is no longer strongly held elsewhere; every lookup below tolerates null.
     */
    private Map<String, BaseAd> adControllers;

    private SigmobAdManager() {
        this.adControllers = new WeakHashMap<>();
        supportSigmobSdk = isSigmobSdkSupported();
        AdLogger.log("SigmobAdManager", "mIsSupportTTSdk = " + supportSigmobSdk);
    }

    public static SigmobAdManager getInstance() {
        if (instance == null) {
            synchronized (SigmobAdManager.class) {
                if (instance == null) {
                    instance = new SigmobAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Gives the instance without creating it; null before the first getInstance call.
     */
    public static SigmobAdManager peekInstance() {
        return instance;
    }

    @Override
    public void prepare(Activity activity, AdConfigData adConfigData) {
        AdLogger.log("SigmobAdManager", "showSplashEyeView.." + adConfigData);
    }

    @Override
    public void preload(Context context, AdConfigData adConfigData) {
        // Only the first call gets past this check; later calls return at once whatever context or
        // config they pass.
        if (initialized) {
            return;
        }
        initialized = true;
    }

    @Override
    public void loadSplashAd(Activity activity, String fromId, ViewGroup container, AdConfigData adConfigData, JJAdManager.LoadSplashListener listener, boolean finishOnClose, AdPosition adPosition) {
        reportSplashError(activity, listener, "e102");
    }

    @Override
    public void loadFeedAd(Context context, String fromId, AdConfigData adConfigData, int adCount, boolean closableFeedAdEnableCache, JJAdManager.FeedAdListener feedAdListener, AdPosition adPosition) {
        AdLogger.log("SigmobAdManager", "getFeedAdView ->T");
        // Feed and banner report e100, unlike the e102 used by splash, reward and interstitial;
        // e.g. loadBannerAd passes adListener, "e100" and adConfigData to reportBannerAdError.
        reportFeedAdError(feedAdListener, "e100", adConfigData);
    }

    @Override
    public void loadBannerAd(Context context, String fromId, AdConfigData adConfigData, JJAdManager.BannerAdListener adListener, AdPosition adPosition) {
        AdLogger.log("SigmobAdManager", "getBannerAdView -> ");
        reportBannerAdError(adListener, "e100", adConfigData);
    }

    @Override
    public void loadRewardAd(Context context, String fromId, AdConfigData adConfigData, JJAdManager.RewardAdListener rewardAdListener, boolean playAfterLoad) {
        AdLogger.log("SigmobAdManager", "showRewardAd -> TT");
        reportRewardAdError(rewardAdListener, "e102", adConfigData);
    }

    /**
     * Destroys and drops each held controller for the group's configs. adId must have an
     * entry in AdConfigManager's map, or the loop throws NullPointerException.
     */
    @Override
    public void onDestroy(String adId) {
        AdLogger.log("SigmobAdManager", "onDestroy adId= " + adId);
        List<AdConfigData> adConfigDataList = AdConfigManager.getAdConfigMap().get(adId);
        BaseAd adController;
        // With an empty list nothing happens. A partnerPosId listed twice is destroyed once,
        // because the first pass removes it and the second lookup misses.
        for (AdConfigData adConfigData : adConfigDataList) {
            adController = adControllers.get(adConfigData.partnerPosId);
            if (adController != null) {
                adController.destroyAd();
                // Dropping the entry after destroyAd keeps later onResume or onPause calls from
                // touching a destroyed controller.
                adControllers.remove(adConfigData.partnerPosId);
            }
        }
    }

    @Override
    public void loadInterstitialAd(Context context, String fromId, AdConfigData adConfigData, JJAdManager.BannerAdListener adListener, AdPosition adPosition) {
        AdLogger.log("SigmobAdManager", "getInterstitialAdView -> ");
        reportInterstitialAdError(adListener, "e102", adConfigData);
    }

    /**
     * Resumes held controllers for the group and keeps them in the map. Same non-null list rule
     * as onDestroy.
     */
    @Override
    public void onResume(String adId) {
        AdLogger.log("SigmobAdManager", "onResume adId= " + adId);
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

    /**
     * Pauses held controllers for the group without removing them.
     */
    @Override
    public void onPause(String adId) {
        AdLogger.log("SigmobAdManager", "onPause adId= " + adId);
        List<AdConfigData> adConfigDataList = AdConfigManager.getAdConfigMap().get(adId);
        BaseAd adController;
        // Missing controllers are skipped; the list for adId still has to exist in the config map.
        for (AdConfigData adConfigData : adConfigDataList) {
            adController = adControllers.get(adConfigData.partnerPosId);
            if (adController != null) {
                adController.pauseAd();
            }
        }
    }
    /**
     * 是否支持Sigmob广告
     */
    private boolean isSigmobSdkSupported() {
        // Fixed at false, so supportSigmobSdk is false for the singleton.
        return false;
    }
}
