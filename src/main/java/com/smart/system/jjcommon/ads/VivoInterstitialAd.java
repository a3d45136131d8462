/*
 * Requests an interstitial video ad through the vivo unified SDK and reports each stage of the
 * request to AdReportTracker. Results go to a JJAdManager.BannerAdListener. A load first checks
 * that the activity is still alive, then builds AdParams from the partner position id. It attaches
 * an ad listener for failure, show, click and close, and a media listener whose cached callback
 * reports success, hands an AdInfo to the BaseAd result handling and shows the ad. The lifecycle
 * overrides only log.
 */
package com.smart.system.jjcommon.ads;

import android.app.Activity;
import android.content.Context;

import com.smart.system.jjcommon.AdBaseView;
import com.smart.system.jjcommon.AdInfo;
import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.BaseAd;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLogger;
import com.smart.system.jjcommon.report.AdReportTracker;
import com.smart.system.jjcommon.util.prefs.AdStatistics;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;

public class VivoInterstitialAd extends BaseAd {
    private final static String TAG = "g";

    private AdParams adParams;

    /**
     * Holds the ad of the most recent load, and each call to loadInterstitialAd replaces it.
     */
    private UnifiedVivoInterstitialAd interstitialAd;

    public VivoInterstitialAd(Context context) {
        AdLogger.debug(TAG, "TTExpressInterAd");
    }

    @Override
    public void destroyAd() {
        AdLogger.debug(TAG, "onDestroy ->");
    }

    @Override
    public void resumeAd() {
        AdLogger.debug(TAG, "onResume ->");
    }

    @Override
    public void pauseAd() {
        AdLogger.debug(TAG, "onPause ->");
    }

	/**
	 * Results arrive later through the callbacks, not as a return value. listener may be null,
	 * since every use of it here is null-checked.
	 */
	public void loadInterstitialAd(final Activity activity, final String fromId, final AdConfigData adConfigData, final JJAdManager.BannerAdListener listener, final AdPosition adPosition) {
        AdLogger.debug(TAG, "loadExpressInterAd ->");
        // A destroyed activity ends the request at once: the failure is reported and the listener
        // gets code "0" before any SDK object is created.
        if(JJAdManager.isDestroy(activity))
        {
        	 AdReportTracker.reportLoadResult(activity, adConfigData, fromId, false, "0", "isDestory", getRequestTime());
            if(listener != null) {
            	listener.onAdError(adConfigData, "0", "isDestory");
            }   
            return;
        }
        
        // Marks the request start before the request is reported, and the load-result reports
        // below pass getRequestTime().
        markRequestStart();
        AdReportTracker.reportRequest(activity, adConfigData, fromId, 3);
        AdParams.Builder adBuilder = new AdParams.Builder(adConfigData.getPartnerPosId());
        adBuilder.setBackUrlInfo(new BackUrlInfo("vivobrowser://browser.vivo.com", "testabcdteststststststtsst"));
        adParams = adBuilder.build();
        // A one-element array gives the anonymous listeners an effectively final handle on the ad
        // created in this call. That handle is separate from the interstitialAd field.
        final UnifiedVivoInterstitialAd[] requestAd = new UnifiedVivoInterstitialAd[1];
        interstitialAd = requestAd[0] = new UnifiedVivoInterstitialAd(activity, adParams, new UnifiedVivoInterstitialAdListener() {
            // Readiness is not reported here. onVideoCached reports the successful load and shows
            // the ad.
            @Override
            public void onAdReady() {
            }

            @Override
            public void onAdFailed(VivoAdError error) {
                AdLogger.debug(TAG, "onAdFailed -->" + error.getMsg() + error.getCode());
                AdReportTracker.reportLoadResult(activity, adConfigData, fromId, false, String.valueOf(error.getCode()), error.getMsg(), getRequestTime());
                if(listener != null){
                    listener.onAdError(adConfigData, String.valueOf(error.getCode()), error.getMsg());
                }
            }

            @Override
            public void onAdShow() {
                AdLogger.debug(TAG, "onAdShow -->");
                AdReportTracker.reportShow(activity, adConfigData, fromId);
                if(listener != null){
                    listener.onAdShow();
                }
                AdStatistics.getInstance(activity.getApplicationContext()).recordShow(adConfigData.adId, adConfigData.partnerPosId);
            }
            
            @Override
            public void onAdClick() {
                AdLogger.debug(TAG, "onAdClicked -->");
                AdReportTracker.reportClick(activity, adConfigData, fromId);
            }

            @Override
            public void onAdClose() {
                AdLogger.debug(TAG, "onAdClose -->");
                if(listener != null){
                    listener.onAdClose();
                }
            }

        });


        // Only onVideoCached acts among the media callbacks, and the others are empty.
        interstitialAd.setMediaListener(new MediaListener() {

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
            public void onVideoError(VivoAdError error) {

            }

            @Override
            public void onVideoCompletion() {
            }

            @Override
            public void onVideoCached() {
                AdReportTracker.reportLoadResult(activity, adConfigData, fromId, true, "0", "success", getRequestTime());
                AdLogger.debug(TAG, "onVideoCached -->");
                AdBaseView interAdView = new AdBaseView(activity);
                interAdView.setAdConfigData(adConfigData);
                interAdView.setFromId(fromId);
                interAdView.setUseCache(false);
             	AdInfo.AdInfoBuilder builder = new AdInfo.AdInfoBuilder();
            	builder.setAdConfigData(adConfigData);
            	builder.setFromId(fromId);
            	builder.setAdPosition(adPosition);
            	builder.setAdViewListener(listener);
            	AdInfo adInfo = builder.build();
                handleRewardAdResult(activity, adInfo, false, interAdView, null, false, false);
                // The ad of this request is shown, even if a later load has replaced the field.
                if (requestAd[0] != null){
                    requestAd[0].showVideoAd(activity);
                }
            }

        });

        // Both listeners are set before the load begins, so the callbacks above are in place for
        // the first SDK event.
        interstitialAd.loadVideoAd();
    }


}
