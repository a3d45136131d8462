/*
 * Loads one Vivo banner per call and reports each stage to the tracker and to the banner listener.
 * loadExpressAd rejects contexts that are not Activities or are destroyed, destroys any banner
 * left from an earlier call, builds a new one for the config's position with a 30-second refresh,
 * and starts the load. When the SDK hands back a view, it is wrapped in a new ExpressBannerView
 * and passed on through handleSingleAdResult. Failures and null views go to onError. Closing the
 * banner destroys it, tells the listener, records an event and tears down the container view.
 */
package com.smart.system.jjcommon.ads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.smart.system.jjcommon.AdInfo;
import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.BaseAd;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLogger;
import com.smart.system.jjcommon.report.AdReportTracker;
import com.smart.system.jjcommon.report.event.AdEventRecorder;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

/**
 * Vivo 横幅广告
 */
public class VivoExpressBannerAd extends BaseAd {
    private AdParams adParams;
    private UnifiedVivoBannerAd bannerAd;
    /**
     * Replaced on every successful load, so only the latest container is torn down when the banner
     * closes.
     */
    private ExpressBannerView containerView;


    @Override
    public void destroyAd() {
        // Releases only the SDK banner; the container view is left to the close callback.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    /**
     * Pause and resume from the manager have no effect on this banner.
     */
    @Override
    public void resumeAd() {

    }

    @Override
    public void pauseAd() {

    }

    public void loadExpressAd(final Context context,final String fromId, final AdConfigData adConfigData, final JJAdManager.BannerAdListener bannerListener, final AdPosition adPosition, boolean disableForbidCheck) {
        AdLogger.log("VivoExpressBannerAd", "loadExpressAd ->");
        if (context instanceof Activity) {
            // A destroyed Activity ends the call with code "0" before any request is reported or
            // marked as started.
            if (JJAdManager.isDestroy((Activity) context)) {
                if (bannerListener != null)
                    bannerListener.onError(adConfigData, "0", "isDestory");
                return;
            }
        } else {
            if (bannerListener != null) {
                bannerListener.onError(adConfigData, "0", "context is must activity");
            }
            return;
        }

        // Marked before the request report so the load result reports below can pass
        // getRequestTime().
        markRequestStart();
        AdReportTracker.reportRequest(context, adConfigData, fromId, 3);

        AdParams.Builder builder = new AdParams.Builder(adConfigData.getPartnerPosId());
        builder.setRefreshIntervalSeconds(30);
        adParams = builder.build();
        // The cached loader is reused per position, so any banner from an earlier call is
        // destroyed before this field points at the new one.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        bannerAd = new UnifiedVivoBannerAd((Activity) context, adParams, new UnifiedVivoBannerAdListener() {
            @Override
            public void onAdReady(@NonNull View bannerView) {
                // bannerView is annotated non-null, but a null value is still reported as a failed
                // load with the message "view is null".
                if (bannerView != null) {
                    containerView = new ExpressBannerView(context,adConfigData,fromId);
                    containerView.setBannerView(bannerView);
                    AdReportTracker.reportLoadResult(context, adConfigData, fromId,
                            true,
                            "0",
                            "success",
                            getRequestTime());
                    AdInfo.AdInfoBuilder infoBuilder = new AdInfo.AdInfoBuilder();
                    infoBuilder.setAdConfigData(adConfigData);
                    infoBuilder.setFromId(fromId);
                    infoBuilder.setAdPosition(adPosition);
                    infoBuilder.setAdViewListener(bannerListener);
                    AdInfo adInfo = infoBuilder.build();
                    handleSingleAdResult(context, adInfo, false, containerView, null, false, false);
                } else {
                    AdReportTracker.reportLoadResult(context, adConfigData, fromId,
                            false,
                            "0",
                            "view is null",
                            getRequestTime());
                    if (bannerListener != null) {
                        bannerListener.onError(adConfigData, "0", "view is null");
                    }
                }
            }

            @Override
            public void onAdFailed(@NonNull VivoAdError vivoAdError) {
                // The SDK error code is turned into a string, so the tracker and the listener get
                // the same code and message.
                AdReportTracker.reportLoadResult(context, adConfigData, fromId,
                        false,
                        String.valueOf(vivoAdError.getCode()),
                        vivoAdError.getMsg(),
                        getRequestTime());

                if (bannerListener != null) {
                    bannerListener.onError(adConfigData, String.valueOf(vivoAdError.getCode()), vivoAdError.getMsg());
                }
            }

            @Override
            public void onAdShow() {
                AdReportTracker.reportShow(context, adConfigData, fromId);
            }


            @Override
            public void onAdClick() {
                AdReportTracker.reportClick(context, adConfigData, fromId);
            }

            @Override
            public void onAdClose() {
                AdReportTracker.reportClose(context, adConfigData, fromId, 0);
                // bannerAd holds the latest banner this loader created, which may be newer than
                // the one that closed if loadExpressAd ran again.
                if (bannerAd!=null){
                    bannerAd.destroy();
                }
                if (bannerListener != null) {
                    bannerListener.onAdClose();
                }
                AdEventRecorder.getInstance(context).record();
                if (containerView!=null){
                    containerView.onDestroy();
                }
            }
        });
        bannerAd.loadAd();
    }


}
