/*
 * Reward ads go through JJAdManager in two steps: prepareAd asks it to load an ad and only reports
 * each listener event to EventReporter, while showRewardAd shows an ad and turns its events into
 * one outcome for the caller's RewardCallback. The shared instance holds the callback of the
 * latest show, and each show's listener compares that field with its own callback before
 * answering, so a caller gets at most one onRewarded or onFailed and a newer show silences an
 * older one. Both methods tag every event with the given adKey under the "reward_ad" category.
 */
package com.smart.game.ad;

import android.content.Context;

import com.smart.game.debug.DebugLogUtil;
import common.base.app.analytics.EventReporter;
import com.smart.system.jjcommon.JJAdManager;

public class RewardAdWrapper {

    private static RewardAdWrapper instance;
    /**
     * Callback of the latest showRewardAd call. It is cleared after the first onRewarded or
     * onFailed, so each show gives the caller at most one outcome.
     */
    private RewardCallback callback;

    /**
     * Builds the shared wrapper on the first call, checking again inside the class lock, and
     * returns that same instance on every later call.
     */
    public static RewardAdWrapper getInstance() {
        if (instance == null) {
            synchronized (RewardAdWrapper.class) {
                if (instance == null)
                    instance = new RewardAdWrapper();
            }
        }
        return instance;
    }

    /**
     * Only requests a load; its listener has no RewardCallback to answer and just records each
     * event under a "prepareAd_" name, so the result reaches nobody but the analytics.
     */
    public void prepareAd(String adKey,
                          final Context context,
                          String adId, String appId) {
        EventReporter.onEvent(context, "reward_ad", "prepareAd", adKey);
        JJAdManager.getInstance().loadRewardAd(context, adId, appId, new JJAdManager.LoadRewardListener() {
            @Override
            public void onLoaded() {
                EventReporter.onEvent(context, "reward_ad", "prepareAd_onLoaded", adKey);
            }

            @Override
            public void onError(String message) {
                DebugLogUtil.log("RewardAdWrapper", "prepareAd -> onError = " + message);
                EventReporter.onEvent(context, "reward_ad", "prepareAd_onError", adKey, message);
            }

            @Override
            public void onRewarded() {
                EventReporter.onEvent(context, "reward_ad", "prepareAd_onRewarded", adKey);
            }

            @Override
            public void onShowed() {
                EventReporter.onEvent(context, "reward_ad", "prepareAd_onShowed", adKey);
            }

            @Override
            public void onClicked() {
                EventReporter.onEvent(context, "reward_ad", "prepareAd_onClicked", adKey);
            }

            @Override
            public void onClosed() {
                EventReporter.onEvent(context, "reward_ad", "prepareAd_onClosed", adKey);
            }

            @Override
            public void onDownloadStarted(String url) {
                EventReporter.onEvent(context, "reward_ad", "prepareAd_onDownloadStarted", adKey);
            }

            @Override
            public void onDownloadFinished(String url, String path) {
                EventReporter.onEvent(context, "reward_ad", "prepareAd_onDownloadFinished", adKey);
            }

            @Override
            public void onInstalled(String packageName, String appName) {
                EventReporter.onEvent(context, "reward_ad", "prepareAd_onInstalled", adKey);
            }

            @Override
            public void onVideoComplete() {
                EventReporter.onEvent(context, "reward_ad", "prepareAd_onVideoComplete", adKey);
            }
        });
    }

    /**
     * The outcome comes from whichever of onError, onRewarded or onClosed first finds its own
     * callback in the field: onRewarded gives onRewarded, while onError and onClosed give
     * onFailed, onClosed passing "rewardFail". Example: a user who watches until the reward and
     * then closes gets only onRewarded, because the field is already null when onClosed checks it;
     * a user who closes early gets onFailed("rewardFail").
     */
    public void showRewardAd(String adKey,
                              final Context context,
                              String adId, String appId,
                              final RewardCallback callback) {
        // A new show replaces any callback still pending. Each listener answers only while the field
        // still holds its own show's callback, so a late event from an earlier show is dropped.
        this.callback = callback;
        EventReporter.onEvent(context, "reward_ad", "showRewardAd", adKey);
        JJAdManager.getInstance().showRewardAd(context, adId, appId, new JJAdManager.LoadRewardListener() {
            @Override
            public void onLoaded() {
                EventReporter.onEvent(context, "reward_ad", "onLoaded", adKey);
            }

            @Override
            public void onError(String message) {
                DebugLogUtil.log("RewardAdWrapper", "showRewardAd -> onError = " + message);
                // The field is cleared right after the call, so a later onClosed for this show
                // finds no match; the error event is reported only while this show was still
                // pending.
                if (RewardAdWrapper.this.callback == callback) {
                    RewardAdWrapper.this.callback.onFailed(message);
                    RewardAdWrapper.this.callback = null;
                    EventReporter.onEvent(context, "reward_ad", "onError", adKey, message);
                }
            }

            @Override
            public void onRewarded() {
                // An error or close that already resolved this show, or a newer showRewardAd,
                // leaves the field unequal, and the reward is then neither delivered nor logged.
                if (RewardAdWrapper.this.callback == callback) {
                    RewardAdWrapper.this.callback.onRewarded();
                    RewardAdWrapper.this.callback = null;
                    EventReporter.onEvent(context, "reward_ad", "onRewarded", adKey);
                }
            }

            @Override
            public void onShowed() {
                EventReporter.onEvent(context, "reward_ad", "onShowed", adKey);
            }

            @Override
            public void onClicked() {
                EventReporter.onEvent(context, "reward_ad", "onClicked", adKey);
            }

            @Override
            public void onClosed() {
                // 奖励广告有可能会没有激励
                // 激励回调有可能没发生
                // 关闭的时候 依旧尝试回调
                if (RewardAdWrapper.this.callback == callback) {
                    // A close with no earlier reward or error counts as a failure, so the caller
                    // still gets an outcome once the ad closes.
                    RewardAdWrapper.this.callback.onFailed("rewardFail");
                    RewardAdWrapper.this.callback = null;
                    EventReporter.onEvent(context, "reward_ad", "onClosed", adKey);
                }
            }

            @Override
            public void onDownloadStarted(String url) {
                EventReporter.onEvent(context, "reward_ad", "onDownloadStarted", adKey);
            }

            @Override
            public void onDownloadFinished(String url, String path) {
                EventReporter.onEvent(context, "reward_ad", "onDownloadFinished", adKey);
            }

            @Override
            public void onInstalled(String packageName, String appName) {
                EventReporter.onEvent(context, "reward_ad", "onInstalled", adKey);
            }

            @Override
            public void onVideoComplete() {
                EventReporter.onEvent(context, "reward_ad", "onVideoComplete", adKey);
            }
        });
    }

    /**
     * Receives the single outcome of one showRewardAd call; onFailed gets either the ad library's
     * error message or "rewardFail" when the ad closed without a reward.
     */
    public interface RewardCallback {
        void onRewarded();

        void onFailed(String message);
    }

}
