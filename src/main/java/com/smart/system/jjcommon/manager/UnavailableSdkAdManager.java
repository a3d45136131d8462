/*
 * Subclasses add only their singleton access. Each load method passes its listener and config, or
 * for a splash its activity, to a report helper of BaseAdManager, always with the same code. The
 * preload, pause, resume and destroy hooks do nothing. Size, scene, count and play arguments are
 * ignored.
 */
package com.smart.system.jjcommon.manager;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;

/**
 * A partner whose SDK is not in this build: every load reports "e100" and no ad is ever held for
 * pause, resume or destroy.
 */
public abstract class UnavailableSdkAdManager extends BaseAdManager {

    /**
     * Does nothing, yet JJAdManager.preLoadInterstitialAdView still counts a source with such a
     * manager as prepared.
     */
    @Override
    public void preload(Context context, AdConfigData adConfig) {
    }

    @Override
    public void loadSplashAd(Activity activity, String fromId, ViewGroup viewGroup, AdConfigData adConfig, JJAdManager.LoadSplashListener adListener, boolean finishOnClose, AdPosition adPosition) {
        // The splash report takes the activity instead of the config, since the splash listener's
        // onError carries only a code and a message.
        reportSplashError(activity, adListener, "e100");
    }

    @Override
    public void loadBannerAd(Context context, String fromId, AdConfigData adConfig, JJAdManager.BannerAdListener adListener, AdPosition adPosition) {
        reportBannerAdError(adListener, "e100", adConfig);
    }

    @Override
    public void loadInterstitialAd(Context context, String fromId, AdConfigData adConfig, JJAdManager.BannerAdListener adListener, AdPosition adPosition) {
        reportInterstitialAdError(adListener, "e100", adConfig);
    }

    @Override
    public void loadFeedAd(Context context, String fromId, AdConfigData adConfig, int adCount, boolean prepareLoaded, JJAdManager.FeedAdListener adListener, AdPosition adPosition) {
        // adCount and prepareLoaded are not read, because no request is made.
        reportFeedAdError(adListener, "e100", adConfig);
    }

    @Override
    public void loadRewardAd(Context context, String fromId, AdConfigData adConfig, JJAdManager.RewardAdListener adListener, boolean playAfterLoad) {
        // The error is reported whether or not playAfterLoad asks for the video to be shown.
        reportRewardAdError(adListener, "e100", adConfig);
    }

    @Override
    public void onPause(String adId) {
    }

    @Override
    public void onDestroy(String adId) {
    }

    @Override
    public void onResume(String adId) {
    }
}
