package com.smart.system.jjcommon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLogger;

/**
 * View that carries one loaded ad to the app, with the config and scene it was loaded for.
 */
public class AdBaseView extends FrameLayout {
    protected AdConfigData mAdConfigData;
    protected String mFromId;
    private boolean useCache;
    private Object partnerAd;
    /**
     * Told when a feed view removes itself. Nothing in this library sets it yet, so it stays null.
     */
    private FeedViewOperateListener feedViewOperateListener;

    public AdBaseView(Context context) {
        this(context, null, 0, 0);
    }

    public AdBaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setAdConfigData(AdConfigData adConfigData) {
        mAdConfigData = adConfigData;
    }

    public AdConfigData getAdConfigData() {
        return mAdConfigData;
    }

    public void setFromId(String fromId) {
        mFromId = fromId;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public boolean getUseCache() {
        return useCache;
    }

    /**
     * True once the view is attached and visible along its whole parent chain.
     */
    public boolean isShowedOnScreen() {
        return isShown();
    }

    public void destroyViewAddScreenFailed() {
        AdLogger.log("AdBaseView", "view not on screen when loaded: " + mAdConfigData);
    }

    public Object getPartnerAd() {
        return partnerAd;
    }

    public void setPartnerAd(Object partnerAd) {
        this.partnerAd = partnerAd;
    }

    public FeedViewOperateListener getFeedViewOperateListener() {
        return feedViewOperateListener;
    }

    /**
     * Removes the view from its parent.
     */
    public void onDestroy() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public interface FeedViewOperateListener {
        void onRemoveView();
    }
}
