/*
 * Describes one ad request as a value that cannot change once built. The caller sets fields on an
 * AdInfoBuilder one call at a time, then calls build, which copies the builder's fields into the
 * new AdInfo. A missing position becomes an empty one, while a missing config, scene or listener
 * stays null. The five result callbacks have no setter in this class, so every built AdInfo
 * carries them as null.
 */
package com.smart.system.jjcommon;

import com.smart.system.jjcommon.config.AdConfigData;

/**
 * One ad request: the source's config, the scene it is for, the wanted size and its listeners.
 */
public class AdInfo {
    /**
     * May be null when the builder never got a config; getAdId then answers null instead of
     * failing.
     */
    private final AdConfigData adConfigData;
    private final String fromId;
    private final AdPosition adPosition;
    private final JJAdManager.AdViewListener adListener;
    private final JJAdManager.FeedAdListener feedAdListener;
    /**
     * Answers of the managers' rejectIllegal* methods. No request of this library sets them yet, so
     * they stay null and those methods report nothing.
     */
    private ResultCallback adCallback;
    private ResultCallback interstitialCallback;
    private ResultCallback preloadListener;
    private ResultCallback feedPreloadListener;
    private RewardResultCallback rewardCallback;

    /**
     * Reads each builder field once, so setting the builder again later changes no AdInfo already
     * built from it.
     */
    private AdInfo(AdInfoBuilder builder) {
        adConfigData = builder.adConfigData;
        fromId = builder.fromId;
        // A builder left without a position yields width 0 and height 0, which AdPosition treats
        // as not set.
        adPosition = builder.adPosition != null ? builder.adPosition : new AdPosition.Builder().build();
        adListener = builder.adListener;
        feedAdListener = builder.feedAdListener;
    }

    public AdConfigData getAdConfigData() {
        return adConfigData;
    }

    public String getFromId() {
        return fromId;
    }

    public String getAdId() {
        // Takes the id from the config on each call, so it is null exactly when the config is.
        return adConfigData != null ? adConfigData.adId : null;
    }

    /**
     * Never null: a request without a position gets one with no size set.
     */
    public AdPosition getAdSize() {
        return adPosition;
    }

    public JJAdManager.AdViewListener getAdListener() {
        return adListener;
    }

    public JJAdManager.FeedAdListener getFeedAdListener() {
        return feedAdListener;
    }

    public ResultCallback getAdCallback() {
        return adCallback;
    }

    public ResultCallback getInterstitialCallback() {
        return interstitialCallback;
    }

    public ResultCallback getPreloadListener() {
        return preloadListener;
    }

    public ResultCallback getFeedPreloadListener() {
        return feedPreloadListener;
    }

    public RewardResultCallback getRewardCallback() {
        return rewardCallback;
    }

    public interface ResultCallback {
        void onResult(boolean success, String adId, String code, String message);
    }

    public interface RewardResultCallback {
        void onRewardResult(boolean success, String adId, String code, String message);
    }

    /**
     * Setters return nothing, so they cannot be chained; any setter never called leaves its field
     * null in the result.
     */
    public static class AdInfoBuilder {
        private AdConfigData adConfigData;
        private String fromId;
        private AdPosition adPosition;
        private JJAdManager.AdViewListener adListener;
        private JJAdManager.FeedAdListener feedAdListener;

        public void setAdConfigData(AdConfigData adConfigData) {
            this.adConfigData = adConfigData;
        }

        public void setFromId(String fromId) {
            this.fromId = fromId;
        }

        public void setAdPosition(AdPosition adPosition) {
            this.adPosition = adPosition;
        }

        public void setAdViewListener(JJAdManager.AdViewListener adListener) {
            this.adListener = adListener;
        }

        public void setFeedAdListener(JJAdManager.FeedAdListener feedAdListener) {
            this.feedAdListener = feedAdListener;
        }

        /**
         * Each call makes a new AdInfo, so one builder can yield several requests that share its
         * current values.
         */
        public AdInfo build() {
            return new AdInfo(this);
        }
    }
}
