/*
 * Adapter for the GDT ad SDK behind the shared BaseAdManager interface, kept as a lazily created
 * singleton. isGdtSupported returns false, so initGdtSdk only logs, and every load method reports
 * an error to its listener at once without requesting an ad. The resume, pause and destroy calls
 * look up the slot's sources in AdConfigManager. For a slot with a "TC" feed source they act on
 * every ad recorded under that id in idsByAd, and otherwise on the single ad in adsById.
 */
package com.smart.system.jjcommon.gdt;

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

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * GDT Sdk
 */
public final class GDTAdManager extends BaseAdManager {
    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a partly
     * built instance.
     */
    private static volatile GDTAdManager instance = null;

    /**
     * One ad per slot id, used when the slot is not a TC feed slot; WeakHashMap drops an entry
     * once its key is no longer strongly reachable elsewhere.
     */
    private Map<String, BaseAd> adsById = new WeakHashMap<>();
    /**
     * Reverse mapping keyed by ad, so several ads can map to the same slot id.
     */
    private Map<BaseAd, String> idsByAd = new WeakHashMap<>();
    /**
     * Fixed once, when the singleton is built.
     */
    private boolean supportGdtSdk = isGdtSupported();
    private boolean initialized;

    private GDTAdManager() {
        AdLogger.log("GDTAdManager", "mIsSupportGDTSdk = " + this.supportGdtSdk);
    }

    /**
     * Checks once without the lock and again inside it, so only early callers pay for
     * synchronization and only one instance is created.
     */
    public static GDTAdManager getInstance() {
        if (instance == null) {
            synchronized (GDTAdManager.class) {
                if (instance == null) {
                    instance = new GDTAdManager();
                }
            }
        }
        return instance;
    }

    // The GDT SDK is never reported as supported.
    private boolean isGdtSupported() {
        return false;
    }

    /**
     * synchronized together with the initialized flag so setup would run once even with concurrent
     * preload calls; with supportGdtSdk false, only the else branch runs.
     */
    private synchronized void initGdtSdk(Context context, String appId) {
        if (supportGdtSdk) {
            if (!initialized) {
                initialized = true;
                AdLogger.log("GDTAdManager", "init gdt sdk, verson= ");
            }
        } else {
            AdLogger.log("GDTAdManager", "gdt init unsupported");
        }
    }

    /**
     * Unlike getInstance, never creates the singleton; returns null if nothing has called
     * getInstance yet.
     */
    public static GDTAdManager peekInstance() {
        return instance;
    }

    @Override
    public void onResume(String adId) {
        AdLogger.log("GDTAdManager", "onResume adId= " + adId);
        if (isTcFeedAd(adId)) {
            // Every ad recorded under this slot id is resumed, not just the first match.
            for (Map.Entry<BaseAd, String> entry : idsByAd.entrySet()) {
                String id = entry.getValue();
                BaseAd ad = entry.getKey();
                AdLogger.log("GDTAdManager", "resume ad id= " + id);
                if (adId.equals(id) && ad != null) {
                    ad.resumeAd();
                }
            }
        } else {
            BaseAd ad = adsById.get(adId);
            if (ad != null) {
                ad.resumeAd();
            }
        }
    }

    @Override
    public void onPause(String adId) {
        AdLogger.log("GDTAdManager", "onPause adId= " + adId);
        if (isTcFeedAd(adId)) {
            for (Map.Entry<BaseAd, String> entry : idsByAd.entrySet()) {
                String id = entry.getValue();
                BaseAd ad = entry.getKey();
                AdLogger.log("GDTAdManager", "pause ad id= " + id);
                if (adId.equals(id) && ad != null) {
                    ad.pauseAd();
                }
            }
        } else {
            BaseAd ad = adsById.get(adId);
            if (ad != null) {
                ad.pauseAd();
            }
        }
    }

    /**
     * Returns false for an id with no configuration, which sends lifecycle calls to the adsById
     * path, and true on the first source named "TC" that isFeedAd accepts.
     */
    private boolean isTcFeedAd(String adId) {
        List<AdConfigData> configs = AdConfigManager.getAdConfigMap().get(adId);
        if (configs == null) {
            return false;
        }
        for (AdConfigData data : configs) {
            if (data.getPartnerName().equals("TC") && isFeedAd(data)) {
                AdLogger.log("GDTAdManager", "isTCFeedAd = true");
                return true;
            }
        }
        AdLogger.log("GDTAdManager", "isTCFeedAd = false");
        return false;
    }

    @Override
    public void onDestroy(String adId) {
        AdLogger.log("GDTAdManager", "onDestroy adId= " + adId);
        if (isTcFeedAd(adId)) {
            // An explicit iterator is used so matched entries can be removed during the walk
            // without a ConcurrentModificationException.
            Iterator<Map.Entry<BaseAd, String>> iterator = idsByAd.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<BaseAd, String> entry = iterator.next();
                String id = entry.getValue();
                BaseAd ad = entry.getKey();
                AdLogger.log("GDTAdManager", "destroy ad id= " + id);
                if (adId.equals(id) && ad != null) {
                    ad.destroyAd();
                    iterator.remove();
                }
            }
        } else {
            // Destroyed ads are also removed from the map, so a later lifecycle call for the same
            // id finds nothing.
            BaseAd ad = adsById.get(adId);
            if (ad != null) {
                ad.destroyAd();
                adsById.remove(adId);
            }
        }
    }

    @Override
    public void preload(Context context, AdConfigData data) {
        // Only triggers SDK initialization with the source's app id; no ad is fetched.
        initGdtSdk(context, data.partnerAppId);
    }

    @Override
    public void loadSplashAd(Activity activity, String fromId, ViewGroup parent, AdConfigData data, JJAdManager.LoadSplashListener listener, boolean finishOnClose, AdPosition adPosition) {
        // Fails right away through the base error reporter; finishOnClose and adPosition are not
        // used.
        reportSplashError(activity, listener, "e103");
    }

    @Override
    public void loadInterstitialAd(Context context, String fromId, AdConfigData data, JJAdManager.BannerAdListener listener, AdPosition adPosition) {
        reportInterstitialAdError(listener, "e103", data);
    }

    @Override
    public void loadBannerAd(Context context, String fromId, AdConfigData data, JJAdManager.BannerAdListener listener, AdPosition adPosition) {
        AdLogger.log("GDTAdManager", "getBannerAdView -> TC");
        reportBannerAdError(listener, "e101", data);
    }

    @Override
    public void loadFeedAd(Context context, String fromId, AdConfigData data, int adCount, boolean hasMediaView, JJAdManager.FeedAdListener listener, AdPosition adPosition) {
        AdLogger.log("GDTAdManager", "getFeedAdView -> TC");
        reportFeedAdError(listener, "e103", data);
    }

    @Override
    public void loadRewardAd(Context context, String fromId, AdConfigData data, JJAdManager.RewardAdListener listener, boolean playAfterLoad) {
        reportRewardAdError(listener, "e100", data);
    }
}
