package com.smart.game.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smart.game.cocos2dx.bridge.CocosBridgeScripts;
import com.smart.game.util.DeviceUtils;
import com.smart.system.jjcommon.AdBaseView;
import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.JJAdManager;
import common.base.app.analytics.EventReporter;

/**
 * Banner ads in the game's banner layout, prepared through JJAdManager.preLoadAdView and loaded
 * at show through loadAdView when none is prepared. adType is the
 * scene (fromId) and appId the config key (group id). Sizes come from the game in px; the library
 * takes dp. Events are reported under the "banner_ad" category with adType. A close by the user,
 * on the close control or on the ad's own, removes the ad and tells the game
 * (CocosBridgeScripts.onBannerAdDismissCallback); hideAd removes it without telling.
 */
public class BannerAdWrapper {

    private static BannerAdWrapper instance;
    final Context context;
    private final String category;
    /**
     * Loaded by loadAd and kept for the next showAd.
     */
    private AdBaseView preparedView;
    /**
     * The shown ad and the frame that holds it with the close control, in the banner layout.
     */
    private AdBaseView shownView;
    private FrameLayout shownFrame;
    private String shownAdType;
    /**
     * Bumped by every showAd and hideAd, so an ad loaded for an older showAd is kept, not shown.
     */
    private int showCount = 0;

    BannerAdWrapper(Context context, String category) {
        this.context = context;
        this.category = category;
    }

    /**
     * A new wrapper for each new activity: the ads need a live activity. Called on the main thread.
     */
    public static BannerAdWrapper getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new BannerAdWrapper(context, "banner_ad");
        }
        return instance;
    }

    /**
     * Loads an ad and keeps it for the next showAd. The last parameter (needClose for a banner,
     * withVideo for a feed) is not needed until showAd.
     */
    public void loadAd(String adType, String appId, int width, int height, boolean needClose) {
        EventReporter.onEvent(context, category, "loadAd", adType);
        load(null, adType, appId, width, height, false, 0);
    }

    /**
     * Shows the kept ad, or a freshly loaded one, in the container, in place of the ad shown
     * before. The close control (closeSize px) comes only when needClose and canCloseAd.
     */
    public void showAd(ViewGroup container, String adType, String appId, int width, int height, boolean needClose, int closeSize, boolean canCloseAd) {
        EventReporter.onEvent(context, category, "showAd", adType);
        hideAd();
        if (preparedView != null) {
            AdBaseView view = preparedView;
            preparedView = null;
            attach(container, view, adType, width, height, needClose && canCloseAd, closeSize);
        } else {
            load(container, adType, appId, width, height, needClose && canCloseAd, closeSize);
        }
    }

    public void hideAd() {
        showCount++;
        if (shownFrame != null) {
            if (shownFrame.getParent() instanceof ViewGroup) {
                ((ViewGroup) shownFrame.getParent()).removeView(shownFrame);
            }
            shownView.onDestroy();
            shownFrame = null;
            shownView = null;
        }
    }

    /**
     * With a container the loaded ad is shown there, unless another showAd or a hideAd came
     * meanwhile; otherwise it is kept for showAd.
     */
    private void load(final ViewGroup container, final String adType, String appId, final int width, final int height, final boolean closable, final int closeSize) {
        final int request = showCount;
        float density = DeviceUtils.getDensity(context);
        AdPosition position = new AdPosition.Builder()
                .setWidth((int) (width / density))
                .setHeight((int) (height / density))
                .build();
        JJAdManager.AdEventListener listener = new JJAdManager.AdEventListener() {
            private AdBaseView loadedView;

            @Override
            public void onAdLoaded(AdBaseView view) {
                EventReporter.onEvent(context, category, "onAdLoaded", adType);
                loadedView = view;
                if (container != null && request == showCount) {
                    attach(container, view, adType, width, height, closable, closeSize);
                } else {
                    preparedView = view;
                }
            }

            @Override
            public void onADExposure() {
                EventReporter.onEvent(context, category, "onADExposure", adType);
            }

            @Override
            public void onAdClose() {
                EventReporter.onEvent(context, category, "onAdClose", adType);
                if (loadedView != null && loadedView == shownView) {
                    dismiss(shownAdType);
                }
            }

            @Override
            public void onError() {
                EventReporter.onEvent(context, category, "onError", adType);
            }
        };
        if (container == null) {
            JJAdManager.getInstance().preLoadAdView(context, adType, appId, listener, position);
        } else {
            JJAdManager.getInstance().loadAdView(context, adType, appId, listener, position);
        }
    }

    private void attach(ViewGroup container, AdBaseView view, final String adType, int width, int height, boolean closable, int closeSize) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        FrameLayout frame = new FrameLayout(context);
        frame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        if (closable) {
            TextView close = new TextView(context);
            close.setText("×");
            close.setTag(category + "_close");
            close.setGravity(Gravity.CENTER);
            close.setTextColor(Color.WHITE);
            close.setTextSize(TypedValue.COMPLEX_UNIT_PX, closeSize * 0.7f);
            close.setBackgroundColor(0x80000000);
            close.setOnClickListener(v -> dismiss(adType));
            frame.addView(close, new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.END));
        }
        container.addView(frame, new FrameLayout.LayoutParams(width > 0 ? width : FrameLayout.LayoutParams.MATCH_PARENT,
                height > 0 ? height : FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        shownFrame = frame;
        shownView = view;
        shownAdType = adType;
    }

    /**
     * A close by the user: the ad goes and the game hears of it.
     */
    private void dismiss(String adType) {
        EventReporter.onEvent(context, category, "dismiss", adType);
        hideAd();
        CocosBridgeScripts.onBannerAdDismissCallback(adType);
    }
}
