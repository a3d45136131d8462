/*
 * Loads one vivo interstitial ad per call and shows it as soon as it is ready. loadInterstitialAd
 * refuses a destroyed Activity, reports the request, builds the SDK ad and starts loading. The SDK
 * listener then reports the load result and passes an AdBaseView carrying the config and fromId to
 * handleRewardAdResult. It then shows the ad and forwards show, close and click events to the
 * reporter and the caller's AdViewListener. The lifecycle overrides only log.
 */
package com.smart.system.jjcommon.ads;

import android.app.Activity;
import android.content.Context;

import com.smart.system.jjcommon.AdBaseView;
import com.smart.system.jjcommon.AdInfo;
import com.smart.system.jjcommon.log.AdLogger;
import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.report.AdReportTracker;
import com.smart.system.jjcommon.BaseAd;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.util.prefs.AdStatistics;
import com.smart.system.jjcommon.config.AdConfigData;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;

public class ExpressInterstitialAdLoader extends BaseAd {
    private static final String logTag = "d";
    /**
     * The SDK ad of the most recent call; the ready callback does not read this field.
     */
    private UnifiedVivoInterstitialAd interstitialAd;
    /**
     * Parameters built for the most recent call.
     */
    private AdParams adParams;

    /**
     * The context argument is not used.
     */
    public ExpressInterstitialAdLoader(Context context) {
        AdLogger.debug(logTag, "TTExpressInterAd");
    }

    @Override
    public void destroyAd() {
        AdLogger.debug(logTag, "onDestroy ->");
    }

    @Override
    public void resumeAd() {
        AdLogger.debug(logTag, "onResume ->");
    }

    @Override
    public void pauseAd() {
        AdLogger.debug(logTag, "onPause ->");
    }

    /**
     * Failures, whether from the SDK or from a destroyed Activity, reach adViewListener.onAdFailed
     * with the code as a string. In this class the listener also hears onAdExposure on show and
     * onAdClose on close.
     */
    public void loadInterstitialAd(final Activity activity, final String fromId, final AdConfigData adConfigData, final JJAdManager.AdViewListener adViewListener, AdPosition position) {
        AdLogger.debug(logTag, "loadExpressInterAd ->");
        // A destroyed Activity fails right away. It gets a load-result report but no request
        // report, and markRequestStart is not called for it.
        if (JJAdManager.isDestroy(activity)) {
            AdReportTracker.reportLoadResult(activity, adConfigData, fromId, false, "0", "isDestory", getRequestTime());
            if (adViewListener != null) {
                adViewListener.onAdFailed(adConfigData, "0", "isDestory");
            }
            return;
        }
        markRequestStart();
        // Type 3 is the only request type used for interstitials.
        AdReportTracker.reportRequest(activity, adConfigData, fromId, 3);
        AdParams.Builder builder = new AdParams.Builder(adConfigData.getPartnerPosId());
        builder.setBackUrlInfo(new BackUrlInfo("vivobrowser://browser.vivo.com", "testabcdteststststststtsst"));
        adParams = builder.build();
        // Each call replaces interstitialAd and adParams with those of the newest request; the
        // ready callback shows the ad of its own request.
        final UnifiedVivoInterstitialAd[] requestAd = new UnifiedVivoInterstitialAd[1];
        interstitialAd = requestAd[0] = new UnifiedVivoInterstitialAd(activity, adParams, new UnifiedVivoInterstitialAdListener() {

            @Override
            public void onAdFailed(VivoAdError adError) {
                AdLogger.debug(logTag, "onAdFailed -->" + adError.getMsg() + adError.getCode());
                // Code and message come straight from the SDK error, both in the report and in the
                // listener call.
                AdReportTracker.reportLoadResult(activity, adConfigData, fromId, false, String.valueOf(adError.getCode()), adError.getMsg(), getRequestTime());
                if (adViewListener != null) {
                    adViewListener.onAdFailed(adConfigData, String.valueOf(adError.getCode()), adError.getMsg());
                }
            }

            @Override
            public void onAdReady() {
                // The success report is made before the view is built and the ad is shown.
                AdReportTracker.reportLoadResult(activity, adConfigData, fromId, true, "0", "success", getRequestTime());
                AdLogger.debug(logTag, "onAdReady -->");
                // 展示广告
                // 获取用于展示的view
                AdBaseView view = new AdBaseView(activity);
                view.setAdConfigData(adConfigData);
                view.setFromId(fromId);
                view.setUseCache(false);
                AdInfo.AdInfoBuilder adInfoBuilder = new AdInfo.AdInfoBuilder();
                adInfoBuilder.setAdConfigData(adConfigData);
                adInfoBuilder.setFromId(fromId);
                adInfoBuilder.setAdPosition(position);
                adInfoBuilder.setAdViewListener(adViewListener);
                final AdInfo adInfo = adInfoBuilder.build();
                // handleRewardAdResult receives the view and the AdInfo; the remaining arguments
                // are null or false.
                handleRewardAdResult(activity, adInfo, false, view, null, false, false);
                // 展示插屏广告
                if (requestAd[0] != null) {
                    requestAd[0].showAd();
                }
            }

            @Override
            public void onAdShow() {
                AdLogger.debug(logTag, "onAdShow -->");
                AdReportTracker.reportShow(activity, adConfigData, fromId);
                if (adViewListener != null) {
                    adViewListener.onAdExposure();
                }
                // Each show is counted in AdStatistics under the config's adId and partnerPosId.
                AdStatistics adStatistics = AdStatistics.getInstance(activity.getApplicationContext());
                adStatistics.recordShow(adConfigData.adId, adConfigData.partnerPosId);
            }

            @Override
            public void onAdClose() {
                AdLogger.debug(logTag, "onAdClose -->");
                // Close only notifies the listener; nothing is reported.
                if (adViewListener != null) {
                    adViewListener.onAdClose();
                }
            }

            @Override
            public void onAdClick() {
                // Clicks are reported but not passed to the listener.
                AdLogger.debug(logTag, "onAdClicked -->");
                AdReportTracker.reportClick(activity, adConfigData, fromId);
            }
        });

        interstitialAd.loadAd();
    }
}
