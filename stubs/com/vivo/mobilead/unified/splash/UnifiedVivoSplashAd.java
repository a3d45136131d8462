/*
 * Stands in for the vivo ad SDK (com.vivo.mobilead), which is not in this build: a plain stand-in.
 * A splash ad: a blue screen reading "广告" with a "跳过" (skip, tag "vivo_ad_skip") control.
 * loadAd answers on the main looper; once the view is attached the ad shows, and it ends with
 * onAdSkip on a skip click or with onAdTimeOver SHOW_MILLIS after it showed.
 */
package com.vivo.mobilead.unified.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoSplashAd {
    private static final long SHOW_MILLIS = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final UnifiedVivoSplashAdListener listener;
    private final AdParams adParams;

    public UnifiedVivoSplashAd(Activity activity, UnifiedVivoSplashAdListener listener, AdParams adParams) {
        this.activity = activity;
        this.listener = listener;
        this.adParams = adParams;
    }

    public void loadAd() {
        handler.post(() -> {
            if (TextUtils.isEmpty(adParams.getPositionId())) {
                listener.onAdFailed(new VivoAdError(402, "empty position id"));
            } else {
                listener.onAdReady(createView());
            }
        });
    }

    private View createView() {
        FrameLayout view = new FrameLayout(activity);
        view.setBackgroundColor(0xFF3F51B5);
        view.setOnClickListener(v -> listener.onAdClick());
        TextView label = new TextView(activity);
        label.setText("广告");
        label.setTextSize(32);
        label.setTextColor(Color.WHITE);
        view.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        final TextView skip = new TextView(activity);
        skip.setText("跳过");
        skip.setTag("vivo_ad_skip");
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(0x80000000);
        skip.setPadding(32, 16, 32, 16);
        view.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Skip and time-over each end the ad, so whichever comes first disarms the other.
        final Runnable timeOver = () -> {
            skip.setOnClickListener(null);
            listener.onAdTimeOver();
        };
        skip.setOnClickListener(v -> {
            handler.removeCallbacks(timeOver);
            skip.setOnClickListener(null);
            listener.onAdSkip();
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                handler.post(listener::onAdShow);
                handler.postDelayed(timeOver, SHOW_MILLIS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(timeOver);
            }
        });
        return view;
    }
}
