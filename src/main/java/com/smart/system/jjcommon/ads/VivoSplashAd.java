/*
 * Loads a vivo splash ad into a caller's container, reports each stage to AdReportTracker and
 * forwards events to a JJAdManager.LoadSplashListener. When the ad is skipped or its time runs
 * out, closeSplash can start the listener's close intent and finish the activity, but only once
 * the activity has been resumed. resumeAd, pauseAd and closeSplash share the resumed flag, so a
 * close that arrives while the activity is paused waits for the next resume. loadSplashAd must run
 * first, since it stores the activity, listener and finishOnClose that closeSplash reads.
 */
package com.smart.system.jjcommon.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.BaseAd;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.log.AdLogger;
import com.smart.system.jjcommon.report.AdReportTracker;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdListener;

public class VivoSplashAd extends BaseAd {
    private JJAdManager.LoadSplashListener splashListener;
    private Activity activity;
    private AdParams adParams;

    /**
     * When false, closeSplash neither starts the close intent nor finishes the activity.
     */
    private boolean finishOnClose = true;
    /**
     * True while the activity is in the foreground, or when a close is waiting for the next
     * resume.
     */
    private boolean resumed = false;

    @Override
    public void destroyAd() {
        // Only the stored listener is cleared. A later closeSplash skips the close intent but
        // still finishes the activity, and the SDK callbacks keep using the listener captured in
        // loadSplashAd.
        splashListener = null;
    }

    @Override
    public void resumeAd() {
        // Example: the ad times out while the activity is paused, so closeSplash sets resumed to
        // true and returns. On the next resume this branch finds it true and closes the splash.
        if (resumed) {
            closeSplash();
        }
        resumed = true;
    }

    @Override
    public void pauseAd() {
        resumed = false;
    }

    private void closeSplash() {
        // The first call only arms the flag; the next one closes the splash
        if (!resumed) {
            resumed = true;
            return;
        }
        // The close intent, if any, is started before the activity is finished.
        if (finishOnClose) {
            if (splashListener != null && activity != null) {
                Intent intent = splashListener.getSplashCloseIntent();
                if (intent != null) {
                    activity.startActivity(intent);
                }
            }
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Every SDK callback below calls listener without a null check, so it must not be null.
     */
    public void loadSplashAd(final Activity activity, final String fromId, final AdConfigData adConfigData, final ViewGroup container, final JJAdManager.LoadSplashListener listener, boolean finishOnClose, final AdPosition adPosition, boolean isPortrait) {
        this.finishOnClose = finishOnClose;
        this.activity = activity;
        this.splashListener = listener;
        markRequestStart();
        AdReportTracker.reportRequest(activity, adConfigData, fromId, 3);
        try {
            // The meta-data value VIVO_SPLASH_TITLE replaces this default title when it can be
            // read.
            String vivoTitle = "好玩的小游戏";// 应用名称
            String vivoDes;// 应用描述
            AdParams.Builder adBuilder = new AdParams.Builder(adConfigData.partnerPosId);
            // A missing meta-data bundle or key makes toString() throw, and the catch then sets
            // the default description. If the title key exists but the description key does not,
            // the meta-data title is kept with the default description.
            try {
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getApplicationInfo().packageName, PackageManager.GET_META_DATA);
                Object title = ai.metaData.get("VIVO_SPLASH_TITLE");
                Object des = ai.metaData.get("VIVO_SPLASH_DES");
                vivoTitle = title.toString();
                vivoDes = des.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
                AdLogger.debug("OppoSplashAd", "app_key...=" + ex.getMessage());
                vivoDes = "各种好玩游戏等您解锁";
            }
            adBuilder.setFetchTimeout(AdConfigManager.spotCount);
            adBuilder.setAppTitle(vivoTitle);
            adBuilder.setAppDesc(vivoDes);
            adBuilder.setBackUrlInfo(new BackUrlInfo("vivobrowser://browser.vivo.com?i=12", "test"));
            // Orientation 1 is used for portrait and 2 for every other case.
            if (isPortrait) {
                adBuilder.setSplashOrientation(1);
            } else {
                adBuilder.setSplashOrientation(2);
            }
            adParams = adBuilder.build();
            UnifiedVivoSplashAd unifiedVivoSplashAd = new UnifiedVivoSplashAd(activity, new UnifiedVivoSplashAdListener() {
                @Override
                public void onAdFailed(@NonNull VivoAdError vivoAdError) {
                    AdLogger.debug("OppoSplashAd", String.format("onError -> code= %d, msg= %s", vivoAdError.getCode(), vivoAdError.getMsg()));
                    AdReportTracker.reportLoadResult(activity, adConfigData, fromId, false, String.valueOf(vivoAdError.getCode()), vivoAdError.getMsg(), getRequestTime());
                    listener.onError(vivoAdError.getCode() + "", vivoAdError.getMsg());
                }

                @Override
                public void onAdReady(@NonNull View view) {
                    AdLogger.debug("OppoSplashAd", "onAdReady");
                    AdReportTracker.reportLoadResult(activity, adConfigData, fromId, true, "0", "success", getRequestTime());
                    container.removeAllViews();
                    container.addView(view);
                    listener.onAdLoaded();
                }

                @Override
                public void onAdShow() {
                    AdReportTracker.markExposure();
                    AdReportTracker.reportShow(activity, adConfigData, fromId);
                    listener.onADExposure();
                }

                @Override
                public void onAdClick() {
                    AdLogger.debug("OppoSplashAd", "onAdClicked");
                    AdReportTracker.reportClick(activity, adConfigData, fromId);
                    listener.onTTAdClick();
                }

                @Override
                public void onAdSkip() {
                    AdLogger.debug("OppoSplashAd", "onAdSkip");
                    closeSplash();
                    AdReportTracker.reportClose(activity, adConfigData, fromId, 2);
                    listener.onAdSkip();
                }

                @Override
                public void onAdTimeOver() {
                    AdLogger.debug("OppoSplashAd", "onAdTimeOver");
                    closeSplash();
                    AdReportTracker.reportClose(activity, adConfigData, fromId, 1);
                    listener.onADDismissed();
                }
            }, adParams);
            unifiedVivoSplashAd.loadAd();
        } catch (Exception ex) {
            AdReportTracker.reportLoadResult(activity, adConfigData, fromId, false, "0", "exception", getRequestTime());
            listener.onError("0", "exception");
        }

    }
}
