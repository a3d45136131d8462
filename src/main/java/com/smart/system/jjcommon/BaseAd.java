/*
 * Abstract base for a partner ad loader, where T is the partner SDK's ad object. The result
 * handlers turn a load outcome into listener callbacks and clear the loading flag. After an
 * ordinary load they may start an internal preload that tops the AdCachePool up to partnerMcc.
 * loadFromCache pulls unexpired ads from AdCachePool and passes them to onCachedAdsLoaded.
 * preLoadAds, onCachedAdsLoaded and onPartnerAdDropped have empty bodies here and are the hooks a
 * loader overrides.
 */
package com.smart.system.jjcommon;

import android.content.Context;

import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAd<T> {
    /**
     * Passed as preLoading to internalPreLoadAd, so no internal preload starts while this is true.
     */
    public boolean loading = false;
    /**
     * -1 means markRequestStart has not run yet; getRequestTime then reports 0.
     */
    protected long requestStartTime = -1;


    public void handleSingleAdResult(Context context, AdInfo adInfo, boolean isHit, AdBaseView adBaseView, T partnerAd, boolean prepareLoaded, boolean internalPreLoad) {
        // Only a hit or a prepared load clears loading; an ordinary display result leaves it
        // unchanged.
        if (prepareLoaded || isHit) {
            loading = false;
        }
        if (adInfo.getAdListener() != null) {
            if (isHit) {
                adInfo.getAdListener().onPreloadResult(true, adInfo.getAdConfigData(), "0", "success");
            } else if (!prepareLoaded) {
                // A display result without a view is reported as onAdFailed, not passed on as
                // null.
                if (adBaseView == null) {
                    adInfo.getAdListener().onAdFailed(adInfo.getAdConfigData(), "0", "adBaseView is null");
                } else {
                    adInfo.getAdListener().onAdViewResult(adBaseView);
                }
            }
        }
        // Only an ordinary display load triggers an internal preload, so preload results never
        // chain into further preloads.
        if (!isHit && !prepareLoaded && !internalPreLoad) {
            internalPreLoadAd(context, adInfo, loading);
        }
    }

    public void internalPreLoadAd(Context context, AdInfo adInfo, boolean preLoading) {
        AdLogger.log(this.getClass().getSimpleName(), "internalPreLoadAd...主动预加载广告。。preLoading=" + preLoading);
        AdLogger.log(this.getClass().getSimpleName(), "internalPreLoadAd...主动预加载广告。adConfig" + adInfo.getAdConfigData().partnerPosId + "。总开关=" + adInfo.getAdConfigData().csEnabled + "主动开关=" + adInfo.getAdConfigData().casEnabled + "最大缓存" + adInfo.getAdConfigData().partnerMcc);
        // csEnabled false turns off internal preloading entirely.
        if (!adInfo.getAdConfigData().csEnabled) {
            return;
        }
        if (adInfo.getAdConfigData().casEnabled && adInfo.getAdConfigData().partnerMcc > 0 && !preLoading) {
            int cacheAdCount = AdCachePool.getCachedAdCount(adInfo.getAdConfigData());
            // For example, partnerMcc 3 with 1 unexpired cached ad gives 2, so preLoadAds asks for
            // 2 more, with isHit false and internalPreLoad true. getCachedAdCount evicts expired
            // ads before counting, so stale ads do not fill a slot.
            int canPreLoadCount = adInfo.getAdConfigData().partnerMcc - cacheAdCount;
            if (canPreLoadCount > 0) {
                preLoadAds(adInfo, context, canPreLoadCount, false, true);
            }
        }
    }


    public void loadFeedAdDone(Context context, AdInfo adInfo, boolean prepareLoaded, List<AdBaseView> adBaseViewList, boolean internalPreLoad, boolean preloading) {
        AdLogger.log("BaseAd", "loadFeedAdDone ->...internalPreLoad=" + internalPreLoad + "prepareLoaded=" + prepareLoaded);
        // Unlike the single-ad handler, loading is cleared for internal preloads and prepared
        // loads, not for hits.
        if (internalPreLoad || prepareLoaded) {
            loading = false;
        }
        if (adInfo.getFeedAdListener() != null) {
            if (prepareLoaded) {
                adInfo.getFeedAdListener().onPreLoadDone(true, adInfo.getAdConfigData(), "0", "success");
            } else if (!internalPreLoad) {
                AdLogger.log("BaseAd", "loadFeedAdDone ->...internalPreLoad=" + internalPreLoad);
                adInfo.getFeedAdListener().onFeedAdsLoaded(adBaseViewList, adInfo.getAdConfigData(), "0", "success");
            }
            // Runs whichever callback fired, but only when a feed listener is set. Each view not
            // shown on screen is destroyed, and its partner ad, if any, is passed to
            // onPartnerAdDropped.
            for (AdBaseView adBaseView : adBaseViewList) {
                if (!adBaseView.isShowedOnScreen()) {
                    AdLogger.log(this.getClass().getSimpleName(), "on ExpFeedAdLoaded: show View failed");
                    adBaseView.destroyViewAddScreenFailed();
                    if (adBaseView.getPartnerAd() != null) {
                        adBaseView.onDestroy();
                        onPartnerAdDropped(adInfo.getAdConfigData(), (T) adBaseView.getPartnerAd());
                    }
                }
            }
        }
        // The extra preloading flag also blocks the internal preload here.
        if (!prepareLoaded && !internalPreLoad && !preloading) {
            internalPreLoadAd(context, adInfo, loading);
        }
    }

    public void handleRewardAdResult(Context context, AdInfo adInfo, boolean isHit, AdBaseView adBaseView, T partnerAd, boolean prepareLoaded, boolean internalPreLoad) {
        if (prepareLoaded || isHit) {
            loading = false;
        }
        if (adInfo.getAdListener() != null) {
            if (isHit) {
                adInfo.getAdListener().onPreloadResult(true, adInfo.getAdConfigData(), "0", "success");
            } else if (!prepareLoaded) {
                // Unlike handleSingleAdResult, adBaseView is forwarded without a null check.
                adInfo.getAdListener().onAdViewResult(adBaseView);
            }
        }
        if (!isHit && !prepareLoaded && !internalPreLoad) {
            internalPreLoadAd(context, adInfo, loading);
        }
    }

    public void onCachedAdsLoaded(List<T> cachedAds, Context context, AdInfo adInfo, boolean isHit, boolean prepareLoaded, boolean internalPreLoad) {

    }

    public void onPartnerAdDropped(AdConfigData adConfig, T partnerAd) {

    }

    public void preLoadAds(AdInfo adInfo, Context context, int count, boolean isHit, boolean internalPreLoad) {

    }

    public abstract void destroyAd();

    public abstract void resumeAd();

    public abstract void pauseAd();

    /**
     * Polls up to count times; a poll returns null once no unexpired ad is left, so fewer than
     * count may be collected. With count 3 and one valid ad, one ad goes to onCachedAdsLoaded and
     * the method returns true; it returns false only when none were found.
     */
    public boolean loadFromCache(Context context, int count, AdConfigData adConfig, AdInfo adInfo) {
        List<T> cachedAds = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            AdCachePool.CachedAd cachedAd = AdCachePool.pollCachedAd(adConfig);
            if (cachedAd != null) {
                AdLogger.log(this.getClass().getSimpleName(), "从缓存取出一个可以展示的广告");
                cachedAds.add((T) cachedAd.getAd());
            }
        }
        if (cachedAds.size() > 0) {
            AdLogger.log(this.getClass().getSimpleName(), "从缓存取出了可以展示的广告");
            onCachedAdsLoaded(cachedAds, context, adInfo, false, false, false);
            return true;
        }
        return false;
    }


    protected void markRequestStart() {
        requestStartTime = System.currentTimeMillis();
    }

    /**
     * Elapsed milliseconds since markRequestStart, or 0 if it was never called.
     */
    protected long getRequestTime() {
        if (requestStartTime == -1) {
            return 0;
        }
        AdLogger.log("BaseAd", "request time= " + (System.currentTimeMillis() - requestStartTime));
        return System.currentTimeMillis() - requestStartTime;
    }
}
