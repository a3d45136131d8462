/*
 * Routes ad requests to the Vivo ad SDK. Each public load method checks that the context is an
 * Activity, that the config matches the ad kind and that the SDK classes are present, then picks a
 * loader by partner type or reports an error code. Loaders are kept per partner position id in
 * adCache and reused while their entry lives, so a later request for the same position goes
 * through the same loader object. SDK initialization happens once, lazily, in initSdk, which every
 * load path reaches directly or through preload. The lifecycle methods look up the configs for an
 * ad id and destroy, pause or resume the cached loaders for those positions.
 */
package com.smart.system.jjcommon.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.BaseAd;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.log.AdLogger;
import com.smart.system.jjcommon.manager.BaseAdManager;
import com.smart.system.jjcommon.report.AdReportTracker;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.model.VLocation;
import com.vivo.mobilead.unified.base.VivoAdError;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class VivoAdManager2 extends BaseAdManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static VivoAdManager2 instance;

    //Vivo SDK 是否可用
    private boolean supportsVivoSdk = false;

    /**
     * Set once initSdk has handed the config to the SDK, and never reset. The SDK's own success or
     * failure callback does not change it, so true means init was requested, not that it
     * succeeded.
     */
    private boolean sdkInitialized = false;
    /**
     * A WeakHashMap with String keys, so an entry can disappear once no strong reference to its
     * key string remains. A load helper replaces an entry that holds a different loader type for
     * the same position.
     */
    private Map<String, BaseAd> adCache = new WeakHashMap<>();

    private VivoAdManager2() {
        // Checked only here. A missing SDK class makes every load method answer with e100 for the
        // life of the singleton.
        supportsVivoSdk = isVivoSdkAvailable();
        AdLogger.log("VivoAdManager", "mIsSupportTTSdk = " + supportsVivoSdk);
    }

    /**
     * Returns the one shared instance, creating it on the first call under the class lock.
     */
    public static VivoAdManager2 getInstance() {
        if (instance == null) {
            synchronized (VivoAdManager2.class) {
                if (instance == null) {
                    instance = new VivoAdManager2();
                }
            }
        }
        return instance;
    }

    private void loadExpressInterstitialAd(Activity activity, AdConfigData adData, String fromId, JJAdManager.BannerAdListener listener, AdPosition adPosition) {
        // Makes sure SDK init has been requested before the loader runs.
        preload(activity, adData);
        BaseAd cachedAd = adCache.get(adData.partnerPosId);
        ExpressInterstitialAdLoader baseAd;
        // A cached entry of another loader class for this position is overwritten. For example, a
        // banner loader stored under the same id is replaced by an interstitial one.
        if (cachedAd instanceof ExpressInterstitialAdLoader) {
            baseAd = (ExpressInterstitialAdLoader) cachedAd;
        } else {
            baseAd = new ExpressInterstitialAdLoader(activity);
            adCache.put(adData.partnerPosId, baseAd);
        }
        baseAd.loadInterstitialAd(activity, fromId,adData, listener, adPosition);
    }

    /**
     * Unlike the interstitial helpers, it does not call preload. Its only caller, loadBannerAd,
     * has already run initSdk and checked sdkInitialized.
     */
    private void loadExpressBannerAd(Activity activity, AdConfigData adData, String fromId, JJAdManager.BannerAdListener listener, AdPosition adPosition, boolean disableForbidCheck) {
        BaseAd cachedAd = adCache.get(adData.partnerPosId);
        VivoExpressBannerAd baseAd;
        if (cachedAd instanceof VivoExpressBannerAd) {
            baseAd = (VivoExpressBannerAd) cachedAd;
        } else {
            baseAd = new VivoExpressBannerAd();
            adCache.put(adData.partnerPosId, baseAd);
        }
        baseAd.loadExpressAd(activity, fromId,adData, listener, adPosition, disableForbidCheck);

    }

    private void loadExpressFeedAd(Activity activity, AdConfigData adData, String fromId, String adId, int adCount, boolean disableForbidCheck, JJAdManager.FeedAdListener listener, AdPosition adPosition) {
        BaseAd cachedAd = adCache.get(adData.partnerPosId);
        ExpressFeedAdLoader baseAd;
        if (cachedAd instanceof ExpressFeedAdLoader) {
            baseAd = (ExpressFeedAdLoader) cachedAd;
        } else {
            baseAd = new ExpressFeedAdLoader(activity);
            // Built with the Activity of the first request for this position. A later request
            // reuses the loader and passes its own Activity to loadExpressListAd.
            adCache.put(adData.partnerPosId, baseAd);
        }
        baseAd.loadExpressListAd(activity, fromId,adCount, adData, disableForbidCheck, listener, adPosition);
    }


    /**
     * Uses the same lookup-or-create scheme as the other helpers, keyed by partner position id.
     * playAfterLoad is passed to the reward loader unchanged.
     */
    private void loadRewardVideoAd(Activity activity, String fromId, AdConfigData adData, JJAdManager.RewardAdListener listener, boolean playAfterLoad) {
        initSdk(activity, adData.partnerAppId);
        BaseAd cachedAd = adCache.get(adData.partnerPosId);
        RewardVideoAdLoader baseAd;
        if (cachedAd instanceof RewardVideoAdLoader) {
            baseAd = (RewardVideoAdLoader) cachedAd;
        } else {
            baseAd = new RewardVideoAdLoader();
            adCache.put(adData.partnerPosId, baseAd);
        }
        baseAd.showRewardAd(activity, fromId,adData, listener, playAfterLoad);
    }


    /**
     * synchronized so two concurrent callers cannot both see sdkInitialized as false and start the
     * SDK init twice.
     */
    private synchronized void initSdk(Context context, String appId) {
        if (!supportsVivoSdk) {
            AdLogger.log("VivoAdManager", "bmob init unsupported.");
            return;
        }
        if (!sdkInitialized) {
            AdLogger.log("VivoAdManager", "initVivoAdIfNeed: " + appId);
            // Builds the SDK config with the given app id as media id and debug enabled. Its
            // controller allows location, external writes and Wi-Fi state, denies phone state, and
            // supplies no location or IMEI.
            VAdConfig config = new VAdConfig.Builder()
                    .setMediaId(appId)
                    .setDebug(true)
                    .setCustomController(new VCustomController() {

                        @Override
                        public boolean isCanUseLocation() {
                            return true;
                        }

                        @Override
                        public VLocation getLocation() {
                            return null;
                        }

                        @Override
                        public boolean isCanUseWriteExternal() {
                            return true;
                        }

                        @Override
                        public boolean isCanUsePhoneState() {
                            return false;
                        }

                        @Override
                        public boolean isCanUseWifiState() {
                            return true;
                        }

                        @Override
                        public String getImei() {
                            return null;
                        }
                    })
                    .build();
            // The SDK init needs an Application, taken from an Activity or used directly. Any
            // other context, such as a Service, returns early with sdkInitialized still false, so
            // a later call can retry.
            Application application = null;
            if (context instanceof Activity) {
                application = ((Activity) context).getApplication();
            } else if (context instanceof Application) {
                application = (Application) context;
            }
            if (application == null) {
                return;
            }
            VivoAdManager.getInstance().init(application, config, new VInitCallback() {
                @Override
                public void suceess() {
                    AdLogger.log("VivoAdManager", "suceess");
                }

                @Override
                public void failed(@NonNull VivoAdError error) {
                    AdLogger.log("VivoAdManager", "failed: " + error.toString());
                }
            });
        }
        // Reached when init was just started or had been started before, because the
        // null-application path has already returned.
        sdkInitialized = true;
        AdLogger.log("VivoAdManager", "bmob -> mInit= " + sdkInitialized);
    }

    /**
     * Returns the instance without creating it, so it is null until getInstance has run once.
     */
    public static VivoAdManager2 peekInstance() {
        return instance;
    }

    private void loadFullscreenAd(Activity activity, AdConfigData adData, String fromId, JJAdManager.BannerAdListener listener, AdPosition adPosition) {
        preload(activity, adData);
        BaseAd cachedAd = adCache.get(adData.partnerPosId);
        VivoInterstitialAd baseAd;
        if (cachedAd instanceof VivoInterstitialAd) {
            baseAd = (VivoInterstitialAd) cachedAd;
        } else {
            baseAd = new VivoInterstitialAd(activity);
            adCache.put(adData.partnerPosId, baseAd);
        }
        baseAd.loadInterstitialAd(activity,fromId, adData, listener, adPosition);
    }


    /**
     * 是否集成了Vivo广告SDK
     *
     * @return {@code true}：是<br>{@code false}：否
     */
    private boolean isVivoSdkAvailable() {
        // Returns false when the class is not on the classpath, so the manager can exist in builds
        // without the SDK.
        boolean isAvailable;
        try {
            Class.forName("com.vivo.mobilead.manager.VivoAdManager");
            isAvailable = true;
        } catch (ClassNotFoundException e) {
            isAvailable = false;
            e.printStackTrace();
        }
        return isAvailable;
    }

    @Override
    public void prepare(Activity activity, AdConfigData adData) {
        // prepare only logs the config; nothing is loaded or initialized here.
        AdLogger.log("VivoAdManager", "showSplashEyeView.." + adData);
    }

    @Override
    public void loadSplashAd(Activity activity, String fromId, ViewGroup rootView, AdConfigData adData, JJAdManager.LoadSplashListener listener, boolean finishOnClose, AdPosition adPosition) {
        // Both splash branches follow the same steps and differ only in the last boolean passed to
        // VivoSplashAd.loadSplashAd: true for configs isSplashAd accepts, false for isLandSplashAd
        // ones. A config matching neither gets e102.
        if (isSplashAd(adData)) {
            if (!supportsVivoSdk) {
                reportSplashError(activity, listener, "e100");
            } else {
                initSdk(activity, adData.partnerAppId);
                // With the SDK present, this fails only when initSdk could not get an Application
                // from the context.
                if (!sdkInitialized) {
                    reportSplashError(activity, listener, "e100");
                } else {
                    BaseAd cachedAd = adCache.get(adData.partnerPosId);
                    initSdk(activity, adData.partnerAppId);
                    VivoSplashAd baseAd;
                    if (cachedAd instanceof VivoSplashAd) {
                        baseAd = (VivoSplashAd) cachedAd;
                    } else {
                        baseAd = new VivoSplashAd();
                        adCache.put(adData.partnerPosId, baseAd);
                    }
                    baseAd.loadSplashAd(activity, fromId,adData, rootView, listener, finishOnClose, adPosition, true);
                }
            }
        } else if (isLandSplashAd(adData)) {
            if (!supportsVivoSdk) {
                reportSplashError(activity, listener, "e100");
            } else {
                initSdk(activity, adData.partnerAppId);
                if (!sdkInitialized) {
                    reportSplashError(activity, listener, "e100");
                } else {
                    BaseAd cachedAd = adCache.get(adData.partnerPosId);
                    initSdk(activity, adData.partnerAppId);
                    VivoSplashAd baseAd;
                    if (cachedAd instanceof VivoSplashAd) {
                        baseAd = (VivoSplashAd) cachedAd;
                    } else {
                        baseAd = new VivoSplashAd();
                        adCache.put(adData.partnerPosId, baseAd);
                    }
                    baseAd.loadSplashAd(activity, fromId,adData, rootView, listener, finishOnClose, adPosition, false);
                }
            }

        } else {
            reportSplashError(activity, listener, "e102");
        }
    }

    @Override
    public void preload(Context context, AdConfigData adData) {
        initSdk(context, adData.partnerAppId);
    }

    @Override
    public void loadFeedAd(Context context, String fromId, AdConfigData adData, int adCount, boolean disableForbidCheck, JJAdManager.FeedAdListener listener, AdPosition adPosition) {
        AdLogger.log("VivoAdManager", "getFeedAdView -> ");
        // Feed, banner, interstitial and reward loads all need an Activity. Any other context gets
        // e101 before the config is checked.
        if (!(context instanceof Activity)) {
            reportFeedAdError(listener, "e101", adData);
            return;
        }
        Activity activity = (Activity) context;
        if (isFeedAd(adData)) {
            if (!supportsVivoSdk) {
                reportFeedAdError(listener, "e100", adData);
            } else {
                preload(activity, adData);
                // Only partner type 2 has a feed loader; any other type gets e102.
                if (adData.getPartnerType() == 2) {
                    AdLogger.log("VivoAdManager", "EXPRESS ->");
                    loadExpressFeedAd(activity, adData, fromId, adData.adId, adCount, disableForbidCheck, listener, adPosition);
                } else {
                    reportFeedAdError(listener, "e102", adData);
                }
            }
        } else {
            reportFeedAdError(listener, "e102", adData);
        }
    }

    @Override
    public void loadBannerAd(Context context, String fromId, AdConfigData adData, JJAdManager.BannerAdListener listener, AdPosition adPosition) {
        AdLogger.log("VivoAdManager", "getBannerAdView -> TT");
        if (!(context instanceof Activity)) {
            reportBannerAdError(listener, "e101", adData);
            return;
        }
        Activity activity = (Activity) context;
        if (isBannerAd(adData)) {
            if (!supportsVivoSdk) {
                reportBannerAdError(listener, "e100", adData);
            } else {
                initSdk(activity, adData.partnerAppId);
                // A failed init is reported here as e102, while the splash path uses e100 for the
                // same case.
                if (!sdkInitialized) {
                    reportBannerAdError(listener, "e102", adData);
                } else {
                    // Types 4 and 2 both go to the same express banner loader, always with
                    // disableForbidCheck set to false.
                    if (adData.getPartnerType() == 4) {
                        loadExpressBannerAd(activity, adData, fromId, listener, adPosition, false);
                    } else if (adData.getPartnerType() == 2) {
                        loadExpressBannerAd(activity, adData, fromId, listener, adPosition, false);
                    } else {
                        reportBannerAdError(listener, "e102", adData);
                    }
                }
            }
        } else {
            // Among the banner paths, only a config that fails isBannerAd also reports a failed
            // load result before the error callback.
            AdReportTracker.reportLoadResult(context, adData, fromId, false, "0", "config error", 0L);
            reportBannerAdError(listener, "e102", adData);
        }
    }

    @Override
    public void loadInterstitialAd(Context context, String fromId, AdConfigData adData, JJAdManager.BannerAdListener listener, AdPosition adPosition) {
        AdLogger.log("VivoAdManager", "getInterstitialAdView -> TT");
        if (!(context instanceof Activity)) {
            reportInterstitialAdError(listener, "e101", adData);
            return;
        }
        Activity activity = (Activity) context;
        if (isInterstitialAd(adData)) {
            if (!supportsVivoSdk) {
                reportInterstitialAdError(listener, "e100", adData);
            } else {
                // No initSdk call here, because both interstitial loaders request init through
                // preload. Type 7 uses the express interstitial loader and type 12 the fullscreen
                // one.
                if (adData.getPartnerType() == 7) {
                    loadExpressInterstitialAd(activity, adData, fromId, listener, adPosition);
                } else if (adData.getPartnerType() == 12) {
                    loadFullscreenAd(activity, adData, fromId, listener, adPosition);
                } else {
                    reportInterstitialAdError(listener, "e102", adData);
                }
            }
        } else {
            reportInterstitialAdError(listener, "e102", adData);
        }
    }


    @Override
    public void loadRewardAd(Context context, String fromId, AdConfigData adData, JJAdManager.RewardAdListener listener, boolean playAfterLoad) {
        AdLogger.log("VivoAdManager", "showRewardAd -> TT");
        if (!(context instanceof Activity)) {
            reportRewardAdError(listener, "e101", adData);
            return;
        }
        Activity activity = (Activity) context;
        if (isRewardAd(adData)) {
            if (!supportsVivoSdk) {
                reportRewardAdError(listener, "e100", adData);
            } else {
                initSdk(activity, adData.partnerAppId);
                if (!sdkInitialized) {
                    reportRewardAdError(listener, "e102", adData);
                } else {
                    // Only partner type 6 maps to the reward video loader.
                    if (adData.getPartnerType() == 6) {
                        loadRewardVideoAd(activity, fromId, adData, listener, playAfterLoad);
                    } else {
                        reportRewardAdError(listener, "e102", adData);
                    }
                }
            }
        } else {
            reportRewardAdError(listener, "e102", adData);
        }
    }

    // app生命周期回调
    @Override
    public void onDestroy(String adId) {
        AdLogger.log("VivoAdManager", "onDestroy adId= " + adId);
        Map<String, List<AdConfigData>> adConfigMap = AdConfigManager.getAdConfigMap();
        //取出对应的广告配置，并销毁
        List<AdConfigData> adConfigs = adConfigMap.get(adId);
        // adId must have an entry in the config map, because the list is iterated without
        // a null check.
        for (AdConfigData adConfigData : adConfigs) {
            // Each matching loader is destroyed and removed, so the next request for that position
            // builds a new loader.
            BaseAd baseAd = adCache.get(adConfigData.partnerPosId);
            if (baseAd != null) {
                baseAd.destroyAd();
                adCache.remove(adConfigData.partnerPosId);
            }
        }
    }

    @Override
    public void onResume(String adId) {
        AdLogger.log("VivoAdManager", "onResume adId= " + adId);
        Map<String, List<AdConfigData>> adConfigMap = AdConfigManager.getAdConfigMap();

        //取出对应的广告配置，并恢复
        List<AdConfigData> adConfigs = adConfigMap.get(adId);
        // Same precondition as onDestroy. Cached loaders stay in place.
        for (AdConfigData adConfigData : adConfigs) {
            BaseAd baseAd = adCache.get(adConfigData.partnerPosId);
            if (baseAd != null) {
                baseAd.resumeAd();
            }
        }
    }

    @Override
    public void onPause(String adId) {
        AdLogger.log("VivoAdManager", "onPause adId= " + adId);
        Map<String, List<AdConfigData>> adConfigMap = AdConfigManager.getAdConfigMap();

        //取出对应的广告配置，并暂停
        List<AdConfigData> adConfigs = adConfigMap.get(adId);
        // Same precondition as onDestroy: if adId has no list, the loop throws before any loader
        // is paused.
        for (AdConfigData adConfigData : adConfigs) {
            BaseAd baseAd = adCache.get(adConfigData.partnerPosId);
            if (baseAd != null) {
                baseAd.pauseAd();
            }
        }
    }
}
