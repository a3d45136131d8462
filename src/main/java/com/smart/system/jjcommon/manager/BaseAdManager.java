/*
 * Base class for the per-platform ad managers: subclasses supply the splash, feed, interstitial,
 * reward and banner loaders and the lifecycle hooks keyed by ad id. The base supplies ad-type
 * tests, error reporting and a shared app id. loadAd uses the type tests to route a request to one
 * of the abstract loaders. It wraps the caller's AdViewListener in a ListenerBridge so every
 * loader's callbacks reach that one listener. init fills appId once and returns this, which lets
 * the factory call it on every lookup.
 */
package com.smart.system.jjcommon.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.smart.system.jjcommon.AdBaseView;
import com.smart.system.jjcommon.AdInfo;
import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLogger;
import com.smart.system.jjcommon.util.common.AppIdProvider;

import java.util.List;

public abstract class BaseAdManager {
    /**
     * 横屏开屏广告
     *
     * @return true ：合作方类型为15
     */
    public boolean isLandSplashAd(AdConfigData config) {
        // Keys on partner type, not ad type: a config with partner type 15 passes whatever its ad
        // type is, and a null config is false.
        if (null == config) {
            return false;
        }

        AdLogger.log("BaseAdManager", "isLandSplashAd adData->" + config);
        if (config.getPartnerType() == 15) {
            AdLogger.log("BaseAdManager", "isLandSplashAd = true");
            return true;
        }

        AdLogger.log("BaseAdManager", "isLandSplashAd = false");
        return false;
    }

    /**
     * 插屏广告
     *
     * @return true ：插屏广告
     */
    public boolean isInterstitialAd(AdConfigData config) {
        if (null == config) {
            return false;
        }
        if (config.getAdType() == 2) {
            AdLogger.log("BaseAdManager", "isInterstitialAd = true");
            return true;
        } else {
            AdLogger.log("BaseAdManager", "isInterstitialAd = false");
            return false;
        }
    }

    /**
     * 激励广告
     *
     * @return true ：激励广告
     */
    public boolean isRewardAd(AdConfigData config) {
        if (null == config) {
            return false;
        }


        // Ad type 10 only; loadAd has no reward branch, so a reward config sent there ends in the
        // e102 failure.
        if (config.getAdType() == 10) {
            AdLogger.log("BaseAdManager", "isRewardAd = true");
            return true;
        }

        AdLogger.log("BaseAdManager", "isRewardAd = false");
        return false;
    }


    /**
     * Abstract, so each platform manager must supply its own splash loader; loadAd never routes
     * here because it has no splash branch.
     */
    public abstract void loadSplashAd(Activity activity, String fromId, ViewGroup container
            , final AdConfigData config, final JJAdManager.LoadSplashListener listener,
                                      boolean finishOnClose, AdPosition adPosition);


    /**
     * The base keeps no record of loaded ads, so each subclass must track the ads these ad-id
     * hooks refer to.
     */
    public abstract void onDestroy(String adId);

    //预加载广告
    public abstract void preload(Context context, AdConfigData configData);


    public abstract void onPause(String adId);


    public abstract void loadFeedAd(Context context, String fromId, final AdConfigData config, int adCount
            , boolean usePool, final JJAdManager.FeedAdListener listener, AdPosition adPosition);


    public abstract void loadInterstitialAd(Context context, String fromId, final AdConfigData config
            , final JJAdManager.BannerAdListener listener, AdPosition adPosition);

    public abstract void loadRewardAd(Context context, String fromId, final AdConfigData config
            , final JJAdManager.RewardAdListener listener, boolean playAfterLoad);

    public abstract void loadBannerAd(Context context, String fromId, final AdConfigData config
            , final JJAdManager.BannerAdListener listener, final AdPosition adPosition);


    public abstract void onResume(String adId);

    /**
     * Loads one source for a request task, by the config's ad type.
     */
    public void loadAd(Context context, String fromId, AdConfigData config, JJAdManager.AdViewListener listener,
                       AdPosition adPosition) {
        // A new bridge per call, so the callbacks of whichever loader runs reach only this call's
        // listener.
        ListenerBridge bridge = new ListenerBridge(listener);
        // The type codes don't overlap (2, then 6 or 7, then 3, 4, 5, 9, 12 or 13), so this order
        // never changes the outcome. A config of type 7 goes to loadBannerAd; type 12 goes to
        // loadFeedAd with count 1 and no pool.
        if (isInterstitialAd(config)) {
            loadInterstitialAd(context, fromId, config, bridge, adPosition);
        } else if (isBannerAd(config)) {
            loadBannerAd(context, fromId, config, bridge, adPosition);
        } else if (isFeedAd(config)) {
            loadFeedAd(context, fromId, config, 1, false, bridge, adPosition);
        } else {
            // Reached for splash (1), reward (10), any other code, and a null config, since every
            // type test returns false for null.
            listener.onAdFailed(config, "e102", "unsupported ad type");
        }
    }

    /**
     * Same as loadAd with the request's values; one ad is requested whatever adCount says.
     */
    public void loadAdByInfo(Context context, AdInfo adInfo, int adCount) {
        // The request's getAdSize value fills the adPosition parameter; adInfo must be non-null
        // because its getters are called directly.
        loadAd(context, adInfo.getFromId(), adInfo.getAdConfigData(), adInfo.getAdListener(), adInfo.getAdSize());
    }


    /**
     * 广告状态触发
     *
     * @param isContentAd 是否是内容广告
     * @param event       事件
     */
    public void onAdStateChanged(boolean isContentAd, String event) {

    }


    /**
     * 以非法数据回调失败
     */
    public void rejectIllegalData(final Context context, final AdInfo adInfo, int adSrcType) {
        // Answers with success false, the request's ad id, code "0" and message "illegal data";
        // with no callback set, nothing is reported.
        if (adInfo.getAdCallback() != null) {
            adInfo.getAdCallback().onResult(false, adInfo.getAdId(), "0", "illegal data");
        }
    }

    /**
     * 以非法数据回调插屏失败
     */
    public void rejectIllegalInterstitialData(final Context context, final AdInfo adInfo, int adSrcType) {
        // Uses the interstitial callback rather than the general ad callback, with the same
        // failure values as rejectIllegalData.
        if (adInfo.getInterstitialCallback() != null) {
            adInfo.getInterstitialCallback().onResult(false, adInfo.getAdId(), "0", "illegal data");
        }
    }

    /**
     * 以非法数据回调Banner失败
     */
    public void rejectIllegalBannerData(final Context context, final AdInfo adInfo, int adSrcType) {
        if (adInfo.getAdCallback() != null) {
            adInfo.getAdCallback().onResult(false, adInfo.getAdId(), "0", "illegal data");
        }
    }

    /**
     * 以非法数据回调激励失败
     */
    public void rejectIllegalRewardData(final Context context, final AdInfo adInfo, int adSrcType) {
        // Uses the reward callback's onRewardResult with the same failure values.
        if (adInfo.getRewardCallback() != null) {
            adInfo.getRewardCallback().onRewardResult(false, adInfo.getAdId(), "0", "illegal data");
        }
    }


    /**
     * @param activity
     * @param config   广告配置
     */
    public void prepare(Activity activity, AdConfigData config) {

    }

    /**
     * 初始化
     *
     * @param context 上下文
     * @return 当前实例
     */
    public BaseAdManager init(Context context) {
        // Only the first non-empty id is kept: once set, later calls with another context do not
        // read AppIdProvider again. If the provider gives an empty id, the next call tries again.
        if (TextUtils.isEmpty(appId)) {
            appId = AppIdProvider.getAppId(context);
        }
        return this;
    }

    /**
     * Protected so platform subclasses can read the id loaded by init; it stays null until init
     * runs.
     */
    protected String appId;

    public void reportSplashError(Context context, JJAdManager.LoadSplashListener listener, String reason) {
        // With a null listener the error is dropped without logging; reason goes in the listener's
        // first argument and a fixed message in the second.
        if (listener != null) {
            listener.onError(reason, "showSplashAd error");
            AdLogger.log("BaseAdManager", "showSplashAd error, code:" + reason);
        }
    }

    public void reportDrawAdError(JJAdManager.DrawAdEventListener listener, String reason, AdConfigData config) {
        if (listener != null) {
            listener.onAdError(config, "0", reason);
        }
    }

    /**
     * For a platform that does not override this, the listener gets code "0" and message "e102",
     * and nothing is loaded.
     */
    public void loadDrawAd(Context context, String fromId, final AdConfigData config,
                           int count, final JJAdManager.DrawAdEventListener listener, AdPosition adPosition) {
        //未实现的广告平台回调失败
        reportDrawAdError(listener, "e102", config);
    }


    public void reportFeedAdError(JJAdManager.FeedAdListener listener, String reason, AdConfigData config) {
        if (listener != null) {
            // Passes a null view because no ad view exists when loading fails; the code is always
            // "0" and the reason becomes the message.
            listener.onAdError(null, config, "0", reason);
            AdLogger.log("BaseAdManager", "getFeedAdView error, code:" + reason);
        }
    }

    public void reportInterstitialAdError(JJAdManager.InterstitialAdListener listener, String reason, AdConfigData config) {
        if (listener != null) {
            listener.onAdError(config, "0", reason);
            AdLogger.log("BaseAdManager", "getInterstitialAd error, code:" + reason);
        }
    }

    /**
     * Takes an InterstitialAdListener, so banner errors go through the interstitial listener type;
     * only the log text differs from reportInterstitialAdError.
     */
    public void reportBannerAdError(JJAdManager.InterstitialAdListener listener, String reason, AdConfigData config) {
        if (listener != null) {
            listener.onAdError(config, "0", reason);
            AdLogger.log("BaseAdManager", "getBannerAdView error, code:" + reason);
        }
    }

    public void reportRewardAdError(JJAdManager.RewardAdListener listener, String reason, AdConfigData config) {
        if (listener != null) {
            // The reward listener takes a numeric code, 0, first and the config last, unlike the
            // other report methods.
            listener.onAdFailed(0, reason, config);
            AdLogger.log("BaseAdManager", "loadRewardFail error, code:" + reason);
        }
    }

    public boolean isSplashAd(AdConfigData adData) {
        if (null == adData) {
            return false;
        }
        // Landscape splash configs with ad type 1 also pass here; isLandSplashAd tells them apart
        // by partner type.
        if (adData.getAdType() == 1) {
            AdLogger.log("BaseAdManager", "isSplashAd = true");
            return true;
        }
        AdLogger.log("BaseAdManager", "isSplashAd = false");
        return false;
    }

    /**
     * 信息流广告
     *
     * @return true ：广告类型为3、4、5、9、12或13
     */
    public boolean isFeedAd(AdConfigData adData) {
        if (null == adData) {
            return false;
        }

        // Six codes count as feed: type 9 passes, while type 6 fails here and is caught by
        // isBannerAd.
        if (adData.getAdType() == 3 ||
                adData.getAdType() == 4 ||
                adData.getAdType() == 5 ||
                adData.getAdType() == 9 ||
                adData.getAdType() == 12 ||
                adData.getAdType() == 13) {
            AdLogger.log("BaseAdManager", "isFeedAd = true");
            return true;
        }

        AdLogger.log("BaseAdManager", "isFeedAd = false");
        return false;
    }


    /**
     * Banner广告
     *
     * @return true ：Banner广告
     */

    public boolean isBannerAd(AdConfigData adData) {
        if (null == adData) {
            return false;
        }

        if (adData.getAdType() == 6 ||
                adData.getAdType() == 7) {
            AdLogger.log("BaseAdManager", "isBannerAd = true");
            return true;
        }


        AdLogger.log("BaseAdManager", "isBannerAd = false");
        return false;
    }

    /**
     * Hands what the banner, interstitial and feed loaders report to a request task's listener.
     */
    private static class ListenerBridge implements JJAdManager.BannerAdListener, JJAdManager.FeedAdListener {
        /**
         * Every bridge method ends in one of this listener's five methods: onAdClose,
         * onAdExposure, onPreloadResult, onAdFailed or onAdViewResult.
         */
        private final JJAdManager.AdViewListener listener;

        ListenerBridge(JJAdManager.AdViewListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdClose() {
            listener.onAdClose();
        }

        @Override
        public void onAdExposure() {
            listener.onAdExposure();
        }

        @Override
        public void onPreloadResult(boolean success, AdConfigData config, String code, String message) {
            listener.onPreloadResult(success, config, code, message);
        }

        @Override
        public void onAdFailed(AdConfigData config, String code, String message) {
            listener.onAdFailed(config, code, message);
        }

        @Override
        public void onAdViewResult(AdBaseView view) {
            listener.onAdViewResult(view);
        }

        /**
         * Error and failure callbacks from both loader kinds become onAdFailed, with config, code
         * and message passed unchanged.
         */
        @Override
        public void onError(AdConfigData config, String code, String message) {
            listener.onAdFailed(config, code, message);
        }

        @Override
        public void onAdError(AdConfigData config, String code, String message) {
            listener.onAdFailed(config, code, message);
        }

        @Override
        public void onAdShow() {
            listener.onAdExposure();
        }

        @Override
        public void onAdError(AdBaseView view, AdConfigData config, String code, String message) {
            listener.onAdFailed(config, code, message);
        }

        @Override
        public void onPreLoadDone(boolean success, AdConfigData config, String code, String message) {
            listener.onPreloadResult(success, config, code, message);
        }

        @Override
        public void onFeedAdsLoaded(List<AdBaseView> views, AdConfigData config, String code, String message) {
            // Only the first view is forwarded, and an empty list is passed on as
            // onAdViewResult(null) rather than as a failure.
            listener.onAdViewResult(views.isEmpty() ? null : views.get(0));
        }

        /**
         * A cache top-up, not the answer to this request.
         */
        @Override
        public void onCacheLoadResult(boolean success, AdConfigData config, String code, String message) {
        }

        @Override
        public void onAdLoadResult(List<AdBaseView> views, AdConfigData config, String code, String message) {
            // Unlike onFeedAdsLoaded, a null or empty list is reported as onAdFailed with the
            // loader's code and message; when there are three views, only the first reaches the
            // listener.
            if (views == null || views.isEmpty()) {
                listener.onAdFailed(config, code, message);
            } else {
                listener.onAdViewResult(views.get(0));
            }
        }

        @Override
        public void onAdClose(AdBaseView view) {
            // The view is dropped; the listener only learns that the ad closed.
            listener.onAdClose();
        }
    }
}
