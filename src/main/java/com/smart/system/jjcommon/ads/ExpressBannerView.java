/*
 * Wraps a single ad view in a container inflated from a layout, so the banner can be passed around
 * as an AdBaseView that carries its ad config and source id. Callers build it with the config
 * constructor, put the ad view in through setBannerView, and call onDestroy to clear its children
 * and pull it out of its parent.
 */
package com.smart.system.jjcommon.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.system.jjcommon.AdBaseView;
import com.smart.system.jjcommon.R;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLogger;

/**
 * 承载横幅广告视图的容器
 */
public class ExpressBannerView extends AdBaseView {

    private ViewGroup container;
    private static final String TAG = ExpressBannerView.class.getSimpleName();

    /**
     * Goes through the AttributeSet chain with null attrs, so the layout is already inflated
     * before the config and source id are stored.
     */
    public ExpressBannerView(Context context, AdConfigData adConfigData, String fromId) {
        this(context, null);
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
    }

    public ExpressBannerView setBannerView(View view) {
        // If the view is null or the layout has no container, the current content stays as it is.
        // Otherwise any earlier banner is removed first, so the container holds at most one child.
        if (container != null) {
            if (view != null) {
                container.removeAllViews();
                container.addView(view);
            }
        }
        return this;
    }

    @Override
    public void onDestroy() {
        AdLogger.log(TAG, "onDestroy");
        setOnClickListener(null);
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }


    public ExpressBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpressBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor ends here. The layout is attached to this view and the container is looked
     * up inside it, so container is null if the layout lacks that id.
     */
    public ExpressBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.oppo_express_banner_ad_view, this, true);
        container = root.findViewById(R.id.iv_listitem_express);
    }

}
