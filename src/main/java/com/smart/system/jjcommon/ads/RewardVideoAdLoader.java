/*
 * Loads and shows vivo rewarded videos one request at a time. A video is either shown as soon as
 * it is cached or kept until a later call asks to show it. showRewardAd chooses between taking
 * over an in-flight request, showing a cached video and starting a new request. The new request's
 * SDK and media listeners read and update the shared flags, and forward events to the caller's
 * RewardAdListener through a per-request holder array. rewarded and videoCompleted keep the reward
 * reports of one play from being doubled.
 */
package com.smart.system.jjcommon.ads;

import android.app.Activity;

import com.smart.system.jjcommon.log.AdLogger;
import com.smart.system.jjcommon.report.AdReportTracker;
import com.smart.system.jjcommon.BaseAd;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;

public class RewardVideoAdLoader extends BaseAd {
    /**
     * Parameters built for the latest request.
     */
    private AdParams adParams;

    /**
     * The SDK ad of the latest request; both the cached path and onVideoCached show this one.
     */
    private UnifiedVivoRewardVideoAd rewardVideoAd;
    /**
     * Holds the listener of the call that the latest request's video answers. Each request has its
     * own holder, which a later call that shows its video takes over; an earlier video goes on
     * answering its own call.
     */
    private JJAdManager.RewardAdListener[] listenerHolder;
    /**
     * showWhenCached: the video is shown as soon as it is cached. cached: a loaded video waits for
     * a call that shows it.
     */
    private boolean showWhenCached = false;
    private boolean cached = false;
    /**
     * Each flag marks that one completion event was already reported, so the other callback skips
     * its own report. Each new request resets them.
     */
    private boolean rewarded = false;
    private boolean videoCompleted = false;
    /**
     * Set when a request starts. It stays set until a show, failure, close, reward, completion or
     * cached callback clears it, and while it is set showRewardAd starts no new request.
     */
    private boolean requesting = false;

    public RewardVideoAdLoader() {
    }


    /**
     * With playAfterLoad false, a video is loaded and kept; with true, it is shown once cached, or
     * at once if one is already cached. Checks run in this order: in-flight request, destroyed
     * Activity, cached video, new request.
     */
    public void showRewardAd(final Activity activity, final String fromId, final AdConfigData adConfigData, final JJAdManager.RewardAdListener rewardListener, final boolean playAfterLoad) {
        AdLogger.debug("VivoRewardVideoAd", "showRewardAd ->isShowQuikcly" + playAfterLoad);
        // A call with show made while a request is in flight takes that request over, so its
        // video is shown for this call once cached. Any other such call is dropped with no
        // listener callback.
        if (requesting) {
            AdLogger.debug("VivoRewardVideoAd", "ad is requesting.");
            if (playAfterLoad) {
                listenerHolder[0] = rewardListener;
                showWhenCached = true;
            }
            return;
        }
        // A destroyed Activity fails with code 0, and nothing is reported.
        if (JJAdManager.isDestroy(activity)) {
            if (rewardListener != null) {
                rewardListener.onAdFailed(0, "isDestory", adConfigData);
            }
            return;
        }
        // A video loaded earlier without show is shown now instead of loading another.
        if (playAfterLoad && cached) {
            listenerHolder[0] = rewardListener;
            cached = false;
            // Shows the cached video on the Activity passed now. Its callbacks still report with
            // the Activity, config and fromId of the call that loaded it.
            rewardVideoAd.showAd(activity);
            return;
        }

        // A fresh holder gives this request's callbacks their own listener slot, so taking over a
        // later request does not redirect them.
        final JJAdManager.RewardAdListener[] listener = listenerHolder = new JJAdManager.RewardAdListener[]{rewardListener};
        // Resets the state of the previous request; a cached video that was never shown is no
        // longer reachable through the cached path.
        requesting = true;
        showWhenCached = playAfterLoad;
        cached = false;
        rewarded = false;
        videoCompleted = false;
        markRequestStart();

        // Request type 1 marks load-only calls and 3 marks load-and-show calls.
        if (!playAfterLoad) {
            AdReportTracker.reportRequest(activity, adConfigData, fromId, 1);
        } else {
            AdReportTracker.reportRequest(activity, adConfigData, fromId, 3);
        }

        AdParams.Builder adParamsBuilder = new AdParams.Builder(adConfigData.partnerPosId);
        adParamsBuilder.setBackUrlInfo(new BackUrlInfo("vivobrowser://browser.vivo.com", "testabcdteststststststtsst"));
        adParams = adParamsBuilder.build();

        rewardVideoAd = new UnifiedVivoRewardVideoAd(activity, adParams, new UnifiedVivoRewardVideoAdListener() {
            @Override
            public void onAdReady() {
                AdLogger.debug("VivoRewardVideoAd", "onAdReady ->");
            }

            @Override
            public void onAdShow() {
                AdLogger.debug("VivoRewardVideoAd", "onAdShow ->");
                requesting = false;
                AdReportTracker.onRewardVideoShow();
                AdReportTracker.reportShow(activity, adConfigData, fromId);
                if (listener[0] != null) {
                    listener[0].onAdShow();
                }
            }

            @Override
            public void onAdFailed(VivoAdError adError) {
                AdLogger.debug("VivoRewardVideoAd", "onAdFailed ->" + adError.getMsg());
                requesting = false;
                if (listener[0] != null) {
                    listener[0].onAdFailed(adError.getCode(), adError.getMsg(), adConfigData);
                }
                // Failure reports follow the request type: a typed report with 1 for load-only
                // calls, the plain report for load-and-show calls.
                if (!playAfterLoad) {
                    AdReportTracker.reportLoadResultWithType(activity, adConfigData, fromId, false, String.valueOf(adError.getCode()), adError.getMsg(), getRequestTime(), true, 1);
                } else {
                    AdReportTracker.reportLoadResult(activity, adConfigData, fromId, false, String.valueOf(adError.getCode()), adError.getMsg(), getRequestTime());
                }
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdClose() {
                AdLogger.debug("VivoRewardVideoAd", "onVideoPlayClose ->");
                // Closing also sets rewarded, so a later onVideoCompletion skips its reward event.
                // Close event 6 is always reported. After onRewardVerify the listener has already
                // heard the close.
                boolean closeHeard = rewarded;
                rewarded = true;
                requesting = false;
                if (listener[0] != null && !closeHeard) {
                    listener[0].onAdClose();
                }
                AdReportTracker.reportRewardEvent(activity, adConfigData, fromId, 6);
            }

            // The listener hears onRewardVerify followed by onAdClose. Reward event 2 is reported
            // unless completion already reported event 1. For example, completion then verify
            // reports only 1, while verify then completion reports only 2.
            @Override
            public void onRewardVerify() {
                AdLogger.debug("VivoRewardVideoAd", "onRewardVerify -> rewardVerify= ");
                if (listener[0] != null) {
                    listener[0].onRewardVerify();
                }
                rewarded = true;
                requesting = false;
                if (listener[0] != null) {
                    listener[0].onAdClose();
                }

                if (videoCompleted) {
                    AdLogger.debug("VivoRewardVideoAd", "no statistical 1");
                    return;
                }
                AdReportTracker.reportRewardEvent(activity, adConfigData, fromId, 2);
            }
        });
        rewardVideoAd.setMediaListener(new MediaListener() {
            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoPlay() {

            }

            @Override
            public void onVideoPause() {

            }

            // Always forwards onVideoComplete, but reports event 1 only if neither reward verify
            // nor close came first.
            @Override
            public void onVideoCompletion() {
                AdLogger.debug("VivoRewardVideoAd", "onVideoComplete ->");
                videoCompleted = true;
                requesting = false;
                if (listener[0] != null) {
                    listener[0].onVideoComplete();
                }

                if (rewarded) {
                    AdLogger.debug("VivoRewardVideoAd", "no statistical 2");
                    return;
                }
                AdReportTracker.reportRewardEvent(activity, adConfigData, fromId, 1);
            }

            @Override
            public void onVideoError(VivoAdError vivoAdError) {

            }

            // Reports success by request type and tells the listener the ad loaded. It then shows
            // the video at once or marks it cached for a later showRewardAd with playAfterLoad.
            // showWhenCached is read at this point, so a takeover during the request still leads
            // to a show.
            @Override
            public void onVideoCached() {
                AdLogger.debug("VivoRewardVideoAd", "onAdSuccess ->");
                requesting = false;
                if (!playAfterLoad) {
                    AdReportTracker.reportLoadResultWithType(activity, adConfigData, fromId, true, "0", "success", getRequestTime(), true, 1);
                } else {
                    AdReportTracker.reportLoadResult(activity, adConfigData, fromId, true, "0", "success", getRequestTime());
                }
                if (listener[0] != null) {
                    listener[0].onAdLoaded(adConfigData);
                }

                // 快速展示模式下，缓存完成后立即展示；否则等待展示的调用
                if (showWhenCached && rewardVideoAd != null) {
                    rewardVideoAd.showAd(activity);
                } else {
                    cached = true;
                }
            }
        });
        rewardVideoAd.loadAd();
    }

    /**
     * Releases nothing; rewardVideoAd and all flags keep their values.
     */
    @Override
    public void destroyAd() {

    }

    /**
     * Does nothing, and neither does pauseAd.
     */
    @Override
    public void resumeAd() {

    }

    @Override
    public void pauseAd() {

    }
}
