package com.smart.game.ad;

import android.content.Context;

/**
 * Feed ads: shown like banners, in the same banner layout, with the same members (the fifth
 * parameter of loadAd is withVideo here, and not needed: the config picks the ad). Events are
 * reported under the "feed_ad" category.
 */
public class FeedAdWrapper extends BannerAdWrapper {

    private static FeedAdWrapper instance;

    private FeedAdWrapper(Context context) {
        super(context, "feed_ad");
    }

    /**
     * A new wrapper for each new activity: the ads need a live activity. Called on the main thread.
     */
    public static FeedAdWrapper getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new FeedAdWrapper(context);
        }
        return instance;
    }
}
