/*
 * Hosts one express feed ad view from the Vivo SDK inside an AdBaseView and passes lifecycle calls
 * to it. bind puts the ad view in the layout's container and remembers it along with the feed
 * listener, and pause and resume are forwarded to that ad view. onViewClosed reacts only to the
 * bound view: it tells the feed listener and the operate listener, then tears the wrapper down.
 * After onDestroy both references are cleared, so later pause or resume calls do nothing.
 */
package com.smart.system.jjcommon.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.system.jjcommon.AdBaseView;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.R;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLogger;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

/**
 * Vivo 模板信息流广告视图
 */
public class  NativeExpressView extends AdBaseView {
    private static final String TAG = NativeExpressView.class.getSimpleName();
    private ViewGroup container;
    private JJAdManager.FeedAdListener feedListener;
    private VivoNativeExpressView expressView;

    public NativeExpressView(Context context, AdConfigData adConfigData, String fromId) {
        this(context, null);
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
    }


    /**
     * Stores the view and listener even when the container is missing, so pause, resume and close
     * matching still work. The layout changes only for a non-null view.
     */
    public NativeExpressView bind(final JJAdManager.FeedAdListener listener, VivoNativeExpressView view) {
        this.expressView = view;
        this.feedListener = listener;
        if (container != null) {
            if (view != null) {
                container.removeAllViews();
                container.addView(view);
            }
        }
        setPartnerAd(null);
        return this;
    }

    public void resume() {
        if (expressView != null) {
            expressView.resume();
        }
    }

    public void onViewClosed(VivoNativeExpressView adView) {
        // Compares references, so a close reported for any other express view leaves this wrapper
        // alone.
        if (adView != expressView) {
            return;
        }
        if (feedListener != null) {
            feedListener.onAdClose(this);
            // Cleared right after use, so the close reaches the feed listener at most once.
            feedListener = null;
        }
        if (getFeedViewOperateListener() != null) {
            getFeedViewOperateListener().onRemoveView();
        }
        onDestroy();
    }

    public void pause() {
        if (expressView != null) {
            expressView.pause();
        }
    }

    @Override
    public void onDestroy() {
        AdLogger.log(TAG, "onDestroy");
        setOnClickListener(null);
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        feedListener = null;
        // The express view is let go with the rest, not kept alive by this wrapper.
        expressView = null;
    }


    public NativeExpressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeExpressView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The layout is attached to this view during construction. If it has no view with that id,
     * container stays null and bind never adds the ad.
     */
    public NativeExpressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.common_express_banner_ad_view, this, true);
        container = root.findViewById(R.id.iv_listitem_express);
    }

}
