/*
 * Loads vivo native express feed ads for an Activity and returns each loaded view through the
 * BaseAd feed flow. loadExpressListAd checks the Activity, builds an AdInfo and tries
 * loadFromCache before calling preLoadAds, which starts one SDK request. That request's listener
 * reports the request and its result, wraps the returned view in a NativeExpressView and passes it
 * to loadFeedAdDone, or sends failures through handleAdFailure. Loaded views are kept as weak
 * references in adViews, so destroyAd, resumeAd, pauseAd and the SDK close callback can reach the
 * ones still alive. The destroyed flag is shared by all of these: destroyAd sets it,
 * loadExpressListAd resets it, and callbacks read it to choose report types.
 */
package com.smart.system.jjcommon.ads;

import android.app.Activity;
import android.content.Context;

import com.smart.system.jjcommon.AdBaseView;
import com.smart.system.jjcommon.AdInfo;
import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.BaseAd;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.log.AdLogger;
import com.smart.system.jjcommon.report.AdReportTracker;
import com.smart.system.jjcommon.util.common.DeviceNames;
import com.smart.system.jjcommon.config.AdConfigData;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ExpressFeedAdLoader extends BaseAd {
    private static final String logTag = "c";
    /**
     * Weak references to every NativeExpressView this loader created. An entry whose view was
     * collected stays until destroyAd clears the list, and the loops below skip it.
     */
    List<WeakReference<AdBaseView>> adViews = Collections.synchronizedList(new LinkedList<WeakReference<AdBaseView>>());
    /**
     * Set by destroyAd, or by a ready callback that finds the Activity destroyed. Results that
     * arrive while it is set are reported with type 3 and passed on flagged as destroyed.
     */
    private boolean destroyed = false;
    /**
     * Holds only the SDK ad object of the most recent preLoadAds call; each call replaces it.
     */
    private UnifiedVivoNativeExpressAd expressFeedAd; //vivo 信息流模板广告

    /**
     * The context argument is not used; the loader starts out not destroyed.
     */
    public ExpressFeedAdLoader(Context context) {
        AdLogger.debug(logTag, "MyTTExpressFeedAd");
        destroyed = false;
    }

    /**
     * Returns the shorter screen side in pixels, so the width is the same in portrait and
     * landscape; for example, a 1080 x 2340 screen gives 1080.
     */
    private int getMinWidth(Context context) {
        int screenWidth = DeviceNames.getScreenWidth(context);
        int screenHeight = DeviceNames.getScreenHeight(context);

        int minWidth = Math.min(screenWidth, screenHeight);
        AdLogger.debug(logTag, "min width = " + minWidth);
        return minWidth;
    }

    /**
     * Picks the failure report by state in this priority: destroyed (type 3), then preload (type
     * 2), then cached (type 1), else a plain load result. Cached and preload requests clear
     * loading. A cached request gets onCacheLoadResult. A normal request gets onAdLoadResult with
     * a null list and, unless destroyed, calls internalPreLoadAd. A preload failure notifies no
     * listener.
     */
    private void handleAdFailure(int code, String errorMessage, Context context, AdInfo adInfo, boolean isCached, boolean isPreload) {
        if (destroyed) {
            AdReportTracker.reportLoadResultWithType(context, adInfo.getAdConfigData(), adInfo.getFromId(), false, String.valueOf(code), errorMessage, getRequestTime(), true, 3);
        } else if (isPreload) {
            AdReportTracker.reportLoadResultWithType(context, adInfo.getAdConfigData(), adInfo.getFromId(), false, String.valueOf(code), errorMessage, getRequestTime(), true, 2);
        } else {
            if (isCached) {
                AdReportTracker.reportLoadResultWithType(context, adInfo.getAdConfigData(), adInfo.getFromId(), false, String.valueOf(code), errorMessage, getRequestTime(), true, 1);
            } else {
                AdReportTracker.reportLoadResult(context, adInfo.getAdConfigData(), adInfo.getFromId(), false, String.valueOf(code), errorMessage, getRequestTime());
            }
        }
        if (isCached || isPreload) {
            loading = false;
        }
        if (isCached) {
            if (adInfo.getFeedAdListener() != null) {
                adInfo.getFeedAdListener().onCacheLoadResult(false, adInfo.getAdConfigData(), String.valueOf(code), errorMessage);
            }
        } else if (!isPreload) {
            if (adInfo.getFeedAdListener() != null) {
                adInfo.getFeedAdListener().onAdLoadResult(null, adInfo.getAdConfigData(), String.valueOf(code), errorMessage);
            }
            // 失败了，在预Load下
            if (!destroyed) {
                // Passes the current loading flag, which this method leaves as it is for normal
                // requests.
                internalPreLoadAd(context, adInfo, loading);
            }
        }
    }

    /**
     * Starts one SDK request for the given AdInfo. isCached and isPreload pick the request report
     * type (1 cached, 2 preload, 3 otherwise; isCached wins if both are set). The listener
     * captures both flags to pick the result reports later. context must be an Activity, or the
     * cast below throws ClassCastException.
     */
    @Override
    public void preLoadAds(final AdInfo adInfo, final Context context, final int count, final boolean isCached, final boolean isPreload) {

        // Uses the configured width when it is non-zero; otherwise it uses the shorter screen side
        // converted with pxToDp. For example, a width of 0 on a 1080 x 2340 screen passes 1080 px
        // to pxToDp.
        int expressWidth = adInfo.getAdSize().getWidth() != 0 ? adInfo.getAdSize().getWidth() : DeviceNames.pxToDp(context, getMinWidth(context));
        int expressHeight = adInfo.getAdSize().getHeight();

        AdLogger.debug(logTag, "LoadExpressFeedAdFromTT 从穿山甲拿广告");
        // Starts the timer that getRequestTime reads in every result report of this request.
        markRequestStart();
        if (isCached) {
            AdReportTracker.reportRequest(context, adInfo.getAdConfigData(), adInfo.getFromId(), 1);
        } else if (isPreload) {
            AdReportTracker.reportRequest(context, adInfo.getAdConfigData(), adInfo.getFromId(), 2);
        } else {
            AdReportTracker.reportRequest(context, adInfo.getAdConfigData(), adInfo.getFromId(), 3);
        }
        AdParams.Builder adParamsBuilder = new AdParams.Builder(adInfo.getAdConfigData().partnerPosId);
        adParamsBuilder.setVideoPolicy(2); //设置视频的播放策略
        // Takes the width in dp, which is why the pixel fallback above is converted first.
        adParamsBuilder.setNativeExpressWidth(expressWidth); //信息流模板宽度单位为dp
        expressFeedAd = new UnifiedVivoNativeExpressAd((Activity) context, adParamsBuilder.build(), new UnifiedVivoNativeExpressAdListener() {
            @Override
            public void onAdReady(VivoNativeExpressView vivoNativeExpressView) {
                // A ready callback with no view counts as a failure with code 0 and message no
                // data.
                if (vivoNativeExpressView == null) {
                    AdLogger.debug(logTag, "onNativeExpressAdLoad --> empty datas");
                    // 失败了
                    handleAdFailure(0, "no data", context, adInfo, isCached, isPreload);
                } else {
                    // Checks again at delivery time, because the Activity may have been destroyed
                    // while the request was in flight. Once set, destroyed stays set until
                    // loadExpressListAd resets it.
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        if (JJAdManager.isDestroy(activity)) {
                            destroyed = true;
                        }
                    }
                    if (destroyed) {
                        AdReportTracker.reportLoadResultWithType(context, adInfo.getAdConfigData(), adInfo.getFromId(), true, "0", "success", getRequestTime(), true, 3);
                    } else if (isPreload) {
                        AdReportTracker.reportLoadResultWithType(context, adInfo.getAdConfigData(), adInfo.getFromId(), true, "0", "success", getRequestTime(), true, 2);
                    } else {
                        if (isCached) {
                            AdReportTracker.reportLoadResultWithType(context, adInfo.getAdConfigData(), adInfo.getFromId(), true, "0", "success", getRequestTime(), true, 1);
                        } else {
                            AdReportTracker.reportLoadResult(context, adInfo.getAdConfigData(), adInfo.getFromId(), true, "0", "success", getRequestTime());
                        }
                    }

                    // Holds at most one view, since each ready callback delivers one express view.
                    final List<AdBaseView> views = new ArrayList<>();
                    if (vivoNativeExpressView != null) {
                        // Every video event is ignored.
                        vivoNativeExpressView.setMediaListener(new MediaListener() {
                            @Override
                            public void onVideoStart() {
                            }

                            @Override
                            public void onVideoPlay() {
                            }

                            @Override
                            public void onVideoPause() {
                            }

                            @Override
                            public void onVideoCompletion() {
                            }

                            @Override
                            public void onVideoError(VivoAdError vivoAdError) {
                            }

                            @Override
                            public void onVideoCached() {
                            }
                        });
                        // The wrapper gets the config and fromId, then the feed listener and the
                        // SDK view, with cache use turned off.
                        NativeExpressView view = new NativeExpressView(context, adInfo.getAdConfigData(), adInfo.getFromId());
                        view.bind(adInfo.getFeedAdListener(), vivoNativeExpressView);
                        view.setUseCache(false);
                        views.add(view);
                        // Tracked weakly, so lifecycle calls can reach the view without keeping it
                        // alive.
                        adViews.add(new WeakReference<>(view));
                    }
                    // Receives the destroyed flag, so the BaseAd side can tell when a result
                    // arrived after destroy.
                    loadFeedAdDone(context, adInfo, isCached, views, isPreload, destroyed);
                }
            }

            // Passes the SDK error code and message unchanged to the shared failure path.
            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                // 失败了
                handleAdFailure(vivoAdError.getCode(), vivoAdError.getMsg(), context, adInfo, isCached, isPreload);
            }

            @Override
            public void onAdShow(VivoNativeExpressView vivoNativeExpressView) {
                AdLogger.debug(logTag, "onAdShow -->");
                // Each show and click is reported with the config and fromId of this request.
                AdReportTracker.reportShow(context, adInfo.getAdConfigData(), adInfo.getFromId());
            }

            @Override
            public void onAdClick(VivoNativeExpressView vivoNativeExpressView) {
                AdLogger.debug(logTag, "onAdClicked -->");
                AdReportTracker.reportClick(context, adInfo.getAdConfigData(), adInfo.getFromId());
            }

            @Override
            public void onAdClose(VivoNativeExpressView vivoNativeExpressView) {
                AdLogger.debug(logTag, "onItemClick -> ");
                // Tells every live NativeExpressView which SDK view closed, not only the view that
                // wraps it; each one receives the same closed view.
                if (!adViews.isEmpty()) {
                    for (WeakReference<AdBaseView> adViewWeakReference : adViews) {
                        if (adViewWeakReference != null) {
                            AdLogger.debug(logTag, "onDestroy call");
                            AdBaseView adBaseView = adViewWeakReference.get();
                            if (adBaseView != null) {
                                if (adBaseView instanceof NativeExpressView) {
                                    ((NativeExpressView) adBaseView).onViewClosed(vivoNativeExpressView);
                                }
                            }
                        }
                    }
                }
            }
        });
        expressFeedAd.loadAd();
    }

    /**
     * Marks the loader destroyed, calls onDestroy on each live view and empties adViews, so later
     * lifecycle calls find nothing. A request already in flight is left running, and its result
     * then takes the destroyed path.
     */
    @Override
    public void destroyAd() {
        AdLogger.debug(logTag, "onDestroy ->");
        destroyed = true;
        if (!adViews.isEmpty()) {
            for (WeakReference<AdBaseView> adViewWeakReference : adViews) {
                if (adViewWeakReference != null) {
                    AdLogger.debug(logTag, "onDestroy call");
                    AdBaseView adBaseView = adViewWeakReference.get();
                    if (adBaseView != null) {
                        adBaseView.onDestroy();
                    }
                    adViewWeakReference.clear();
                }
            }
            adViews.clear();
        }
    }

    /**
     * Forwards resume to each live NativeExpressView and skips any other AdBaseView type.
     */
    @Override
    public void resumeAd() {
        AdLogger.debug(logTag, "onResume ->");
        if (!adViews.isEmpty()) {
            for (WeakReference<AdBaseView> adViewWeakReference : adViews) {
                if (adViewWeakReference != null) {
                    AdLogger.debug(logTag, "onDestroy call");
                    AdBaseView adBaseView = adViewWeakReference.get();
                    if (adBaseView != null) {
                        if (adBaseView instanceof NativeExpressView) {
                            ((NativeExpressView) adBaseView).resume();
                        }
                    }
                }
            }
        }
    }

    /**
     * Works like resumeAd, but forwards pause.
     */
    @Override
    public void pauseAd() {
        AdLogger.debug(logTag, "onPause ->");
        if (!adViews.isEmpty()) {
            for (WeakReference<AdBaseView> adViewWeakReference : adViews) {
                if (adViewWeakReference != null) {
                    AdLogger.debug(logTag, "onDestroy call");
                    AdBaseView adBaseView = adViewWeakReference.get();
                    if (adBaseView != null) {
                        if (adBaseView instanceof NativeExpressView) {
                            ((NativeExpressView) adBaseView).pause();
                        }
                    }
                }
            }
        }
    }

    /**
     * adCount is passed on as the count argument of preLoadAds. Resetting destroyed lets a loader be
     * reused after destroyAd.
     */
    public void loadExpressListAd(final Context context, final String fromId, final int adCount, final AdConfigData adConfigData, boolean preload, JJAdManager.FeedAdListener listener, AdPosition adPosition) {
        AdLogger.debug(logTag, "loadExpressListAd ->");
        // Resetting here means an earlier destroyAd does not make this call's result be reported
        // as destroyed.
        destroyed = false;
        // 开始加载
        if (context instanceof Activity) {
            // A destroyed Activity gets onAdLoadResult with a null list and code 0, and no request
            // is made or reported.
            if (JJAdManager.isDestroy((Activity) context)) {
                if (listener != null) {
                    listener.onAdLoadResult(null, adConfigData, "0", "isDestory");
                }
                return;
            }
            AdInfo.AdInfoBuilder adInfoBuilder = new AdInfo.AdInfoBuilder();
            adInfoBuilder.setAdConfigData(adConfigData);
            adInfoBuilder.setFromId(fromId);
            adInfoBuilder.setAdPosition(adPosition);
            adInfoBuilder.setFeedAdListener(listener);
            final AdInfo adInfo = adInfoBuilder.build();
            //首先从缓存拿广告
            if (loadFromCache(context, adCount, adConfigData, adInfo)) {
                // When loadFromCache returns true, the call ends here with no SDK request.
                return;
            }
            // 缓存中无广告，请求新广告
            AdLogger.debug(logTag, "缓存没广告，从穿山甲拿广告 ");
            // Both flags are false, so the request is reported with type 3 and its result with the
            // plain reportLoadResult.
            preLoadAds(adInfo, context, adCount, false, false);

        } else {
            // A context that is not an Activity is refused with code 0, since the SDK object is
            // built from an Activity.
            if (listener != null) {
                listener.onAdLoadResult(null, adConfigData, "0", "need activity");
            }
        }

    }
}
