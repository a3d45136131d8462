package com.smart.game.ad;

import android.content.Context;

import com.smart.game.util.DeviceUtils;
import com.smart.system.jjcommon.AdBaseView;
import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.JJAdManager;
import common.base.app.analytics.EventReporter;

/**
 * Interstitial ads through JJAdManager.loadAdView, which shows the ad itself once loaded. Events are
 * reported under the "interstitial_ad" category with callbackId.
 */
public class InterstitialAdWrapper {

    private static InterstitialAdWrapper instance;
    private final Context context;

    private InterstitialAdWrapper(Context context) {
        this.context = context;
    }

    /**
     * A new wrapper for each new activity: the ads need a live activity. Called on the main thread.
     */
    public static InterstitialAdWrapper getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new InterstitialAdWrapper(context);
        }
        return instance;
    }

    /**
     * callbackId is the scene (fromId) and appId the config key (group id); sizes in px.
     */
    public void showAd(final String callbackId, String appId, int width, int height, final InterstitialCallback callback) {
        EventReporter.onEvent(context, "interstitial_ad", "showAd", callbackId);
        float density = DeviceUtils.getDensity(context);
        AdPosition position = new AdPosition.Builder()
                .setWidth((int) (width / density))
                .setHeight((int) (height / density))
                .build();
        JJAdManager.getInstance().loadAdView(context, callbackId, appId, new JJAdManager.AdEventListener() {
            @Override
            public void onAdLoaded(AdBaseView view) {
                EventReporter.onEvent(context, "interstitial_ad", "onAdLoaded", callbackId);
                callback.onSuccess();
            }

            @Override
            public void onADExposure() {
                EventReporter.onEvent(context, "interstitial_ad", "onADExposure", callbackId);
            }

            @Override
            public void onAdClose() {
                EventReporter.onEvent(context, "interstitial_ad", "onAdClose", callbackId);
                callback.onADDismissed();
            }

            @Override
            public void onError() {
                EventReporter.onEvent(context, "interstitial_ad", "onError", callbackId);
                callback.onFailed("load failed");
            }
        }, position);
    }

    public interface InterstitialCallback {
        void onSuccess();

        void onFailed(String message);

        void onADDismissed();
    }
}
