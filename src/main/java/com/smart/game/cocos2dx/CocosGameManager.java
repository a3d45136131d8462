/*
 * Bridges a Cocos game in a host Activity to native services: ads, WeChat login, sharing and
 * message subscription, the system share sheet, an in-app browser, analytics, login and an upgrade
 * check. The constructor registers the instance with JavaScriptToJavaBridge and NetworkMonitor and
 * inflates its layout into the given container. If the user is already authorized it starts the
 * SDKs and game data at once; otherwise it waits for the agreement dialog. Results of async calls
 * go back to the script side through CocosBridgeScripts, tagged with the caller's callbackId.
 * Every ad call records its app id in adIds, which the host-driven onPause, onResume and
 * destroyAds hand to JJAdManager; onPause also stamps lastPauseTime, which gates the splash ad.
 */
package com.smart.game.cocos2dx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import com.smart.game.ad.BannerAdWrapper;
import com.smart.game.ad.FeedAdWrapper;
import com.smart.game.ad.InterstitialAdWrapper;
import com.smart.game.ad.RewardAdWrapper;
import com.smart.game.ad.SplashAdWrapper;
import com.smart.game.cocos2dx.bridge.CocosBridgeScripts;
import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;
import com.smart.game.hulumanor.wxapi.WeChatApi;
import com.smart.game.hulumanor.wxapi.WeChatAuthCallback;
import com.smart.game.hulumanor.wxapi.WeChatShareCallback;
import com.smart.game.hulumanor.wxapi.WeChatSubscribeCallback;
import com.smart.game.jijia.games.tianpinxiaoxiaole.vivo.R;
import com.smart.game.util.AppOperateUtils;
import com.smart.game.util.ChannelsHelper;
import com.smart.game.util.DeviceUtils;
import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.JJAdManager;
import com.ssui.appupgrade.impl.MyUpgrade;
import common.base.app.analytics.EventReporter;
import common.base.app.login.LoginHelper;
import common.base.app.network.NetworkMonitor;
import common.base.app.network.NetworkStateListener;
import common.base.app.network.util.NetworkUtils;
import common.base.app.network.util.UserAgentHelper;
import common.base.core.task.TaskExecutor;

import java.util.ArrayList;

/**
 * Implements NetworkStateListener so that connectivity changes reported by NetworkMonitor reach
 * the script side through onNetworkStateChange.
 */
public class CocosGameManager implements NetworkStateListener {

    /**
     * Parent view passed to ProgressView.show, so the loading view appears over the whole game
     * layout.
     */
    private ViewGroup rootView;
    /**
     * Shared by banner and feed ads: showBannerAd and showFeedAd both render into this container.
     */
    private ViewGroup bannerLayout;
    private ViewGroup splashLayout;
    private ViewGroup loginLayout;
    public Activity activity;
    /**
     * Optional; notifyListener and notifyListenerWithList do nothing while it is null.
     */
    private CallbackListener listener;
    private LoginHelper loginHelper;
    /**
     * Decides in the constructor and in showSplashAd whether the user has accepted the agreement.
     */
    private AuthManager authManager;
    /**
     * Group ids (appId) handed to JJAdManager on pause, resume and destroy. Each id is added at most
     * once.
     */
    private ArrayList<String> adIds = new ArrayList<>();
    /**
     * Set only in onPause and 0 until the first pause. So before any pause, showSplashAd's time
     * check passes for any overtimeMill below the current epoch millis.
     */
    private long lastPauseTime = 0;

    /**
     * The bridge and network registrations come first, so the script side can reach this instance
     * before authorization finishes. Without authorization, initData runs only after the agreement
     * is accepted, and declining finishes the activity.
     */
    public CocosGameManager(Activity activity, ViewGroup container) {
        JavaScriptToJavaBridge.setCocosGameManager(this);
        NetworkMonitor.getInstance().init(activity);
        NetworkMonitor.getInstance().setListener(this);
        this.activity = activity;
        // The banner, login and splash containers are looked up in the inflated layout, which is
        // then added to the host container.
        this.rootView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.cocos_game_layout, null);
        this.bannerLayout = this.rootView.findViewById(R.id.banner_layout);
        this.loginLayout = this.rootView.findViewById(R.id.login_layout);
        this.splashLayout = this.rootView.findViewById(R.id.splash_layout);
        container.addView(this.rootView);
        loginHelper = new LoginHelper(activity);
        authManager = new AuthManager(activity);
        // Both branches run the same four steps. The only difference is whether they run now or
        // later from onAuthSuccess.
        if (authManager.isAuthorized()) {
            Log.d("CocosGameManager", "CocosGameManager: mUserAuthManager.isAuthorized()");
            ChannelsHelper.onUserAuthorized(activity);
            MyApplication.getInstance().initSdk();
            CocosBridgeScripts.setTestMode(true);
            initData(activity);
        } else {
            authManager.showAgreementDialog(new AuthManager.AuthCallback() {
                @Override
                public void onAuthSuccess() {
                    ChannelsHelper.onUserAuthorized(CocosGameManager.this.activity);
                    MyApplication.getInstance().initSdk();
                    CocosBridgeScripts.setTestMode(true);
                    initData(activity);
                }

                @Override
                public void onExit(String agreement) {
                    CocosGameManager.this.activity.finish();
                }
            });
        }
    }

    /**
     * Shows the loading view, then asks WeChatApi for an auth code. On success the code goes to
     * the script under callbackId. On failure the error message goes to the script and is also
     * shown in a toast. Both paths hide the loading view.
     */
    public void sendAuth(final String callbackId) {
        showLoading();
        EventReporter.onEvent(activity, "send_auth_from_wx", "sendAuth", callbackId);
        WeChatApi.getInstance(activity).sendAuth(new WeChatAuthCallback() {
            @Override
            public void onSuccess(String code) {
                EventReporter.onEvent(activity, "send_auth_from_wx", "onAuthSuccess", callbackId);
                CocosBridgeScripts.onAuthFromWXCallback(true, callbackId, code);
                hideLoading();
            }

            @Override
            public void onFail(final String msg) {
                EventReporter.onEvent(activity, "send_auth_from_wx", "onAuthFail", callbackId, msg);
                CocosBridgeScripts.onAuthFromWXCallback(false, callbackId, msg);
                hideLoading();
                // The toast is posted through TaskExecutor, the same route showLoading and
                // hideLoading use for their UI work.
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * onResult carries the flag given to notifyListener; onResultList carries the comma-split
     * permission names from notifyListenerWithList.
     */
    public interface CallbackListener {
        void onResult(boolean keepScreenOn);

        void onResultList(boolean success, String[] permissions);
    }

    /**
     * Posted rather than run directly, so it can be called from the bridge callbacks.
     * canHandleBack, handleBackKey and isLoadingOrSplashShowing read the same ProgressView's
     * isShowing state.
     */
    private void showLoading() {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ProgressView.getInstance(activity).show(rootView);
            }
        });
    }

    /**
     * Also called from onResume, so a loading view left up by a callback that never fired is
     * dismissed when the activity comes back.
     */
    private void hideLoading() {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ProgressView.getInstance(activity).dismiss();
            }
        });
    }

    /**
     * Logs in first if LoginHelper requires it. It then reports the APK version code, version name
     * and user agent to the script via initSuccess, and posts the upgrade check so it runs apart
     * from this call.
     */
    private void initData(Activity activity) {
        if (loginHelper.shouldLogin()) {
            loginHelper.login();
        }
        Log.d("CocosGameManager", "initData: ");
        CocosBridgeScripts.initSuccess(AppOperateUtils.getCurrentApkVersionCode(CocosGameManager.this.activity), AppOperateUtils.getCurrentApkVersionName(CocosGameManager.this.activity), UserAgentHelper.getUserAgent(activity));
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Any exception during the upgrade setup is caught and printed, so a failed check
                // never stops game start.
                try {
                    MyUpgrade.getInstance().init(CocosGameManager.this.activity);
                    MyUpgrade.getInstance().setIsIncUpgrade(true);
                    // ApplicationInfo.metaData is null when the manifest declares no meta-data;
                    // the getString call below then throws and lands in the catch.
                    ApplicationInfo applicationInfo = CocosGameManager.this.activity.getPackageManager().getApplicationInfo(CocosGameManager.this.activity.getPackageName(), PackageManager.GET_META_DATA);
                    // Bundle.getString returns null if the "channel" key is missing or not a
                    // string, and that null is passed to setChannel as is.
                    String channelValue = applicationInfo.metaData.getString("channel");
                    MyUpgrade.getInstance().setChannel(channelValue);
                    MyUpgrade.getInstance().checVersion();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Only loads; showFeedAd displays the ad later through the same FeedAdWrapper.
     */
    public void loadFeedAd(String adType, String appId, int adWidth, int adHeight, boolean withVideo) {
        if (!adIds.contains(appId)) {
            adIds.add(appId);
        }
        FeedAdWrapper.getInstance(activity).loadAd(adType, appId, adWidth, adHeight, withVideo);
    }

    /**
     * Unlike the other load calls, this one goes straight to JJAdManager and passes the size as an
     * AdPosition.
     */
    public void preloadInterstitialAd(String adId, String appId, int adWidth, int adHeight) {
        if (!adIds.contains(appId)) {
            adIds.add(appId);
        }
        // Pixel sizes are divided by screen density and truncated. At density 3.0, 1080 becomes
        // 360 and 1000 becomes 333.
        AdPosition adPosition = new AdPosition.Builder()
                .setWidth((int) (adWidth / DeviceUtils.getDensity(activity)))  //广告宽度
                .setHeight((int) (adHeight / DeviceUtils.getDensity(activity))) // 广告高度
                .build();
        JJAdManager.getInstance().preLoadInterstitialAdView(activity, adId, appId, new JJAdManager.PreLoadAdEventListener() {
            @Override
            public void preLoadedAd(boolean success) {

            }
        }, adPosition);
    }


    /**
     * Prepares the reward ad that showRewardAd later plays through the same RewardAdWrapper.
     */
    public void loadVideoAd(String adType, String adId, String appId) {
        if (!adIds.contains(appId)) {
            adIds.add(appId);
        }
        RewardAdWrapper.getInstance().prepareAd(adType, activity, adId, appId);
    }

    public void setListener(CallbackListener listener) {
        this.listener = listener;
    }

    /**
     * Passes keepScreenOn straight to the host's listener; nothing is cached if no listener is set
     * yet.
     */
    public void notifyListener(boolean keepScreenOn) {
        if (listener != null) {
            listener.onResult(keepScreenOn);
        }
    }

    /**
     * Opens the system chooser, so the user picks any app that accepts plain text.
     */
    public void shareText(String text) {
        //1.创建intent对象
        Intent intent = new Intent();
        //打开系统的分享界面
        intent.setAction(Intent.ACTION_SEND);
        //设置内容分享的类型
        intent.setType("text/plain");
        //设置分享的标题
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        //分享的文本内容
        intent.putExtra(Intent.EXTRA_TEXT, text);
        //设置分享的对话框的标题
        intent = Intent.createChooser(intent, "share");
        activity.startActivity(intent);
    }

    /**
     * An empty or null thumbPath, or a file that does not decode, falls back to the bundled icon.
     * Either source is scaled to 300x300 regardless of its aspect ratio, then recycled unless the
     * scaling returned the source itself.
     */
    public void shareMiniProgramToWX(final String callbackId, String originId, String path, String title, String thumbPath, String description, String webpageUrl) {
        Bitmap thumbSrc = TextUtils.isEmpty(thumbPath) ? null : BitmapFactory.decodeFile(thumbPath);
        if (thumbSrc == null) {
            thumbSrc = BitmapFactory.decodeResource(activity.getResources(), R.drawable.miniprogram_thumb_icon);
        }
        // A 600x400 thumbnail, for example, becomes 300x300 and is stretched rather than cropped.
        Bitmap thumb = Bitmap.createScaledBitmap(thumbSrc, 300, 300, true);
        if (thumbSrc != thumb) {
            thumbSrc.recycle();
        }
        // The loading view appears only after the thumbnail is ready, and both callbacks hide it
        // again.
        showLoading();
        EventReporter.onEvent(activity, "share_to_wx", "shareMiniProgramToWX", callbackId);
        WeChatApi.getInstance(activity).shareMiniProgram(originId, path, title, thumb, description, webpageUrl, new WeChatShareCallback() {
            @Override
            public void onSuccess() {
                EventReporter.onEvent(activity, "share_to_wx", "shareMiniProgramToWX_onSendMessageSuccess", callbackId);
                CocosBridgeScripts.onShareToWXCallback(true, callbackId);
                hideLoading();
            }

            @Override
            public void onFail(final String msg) {
                EventReporter.onEvent(activity, "share_to_wx", "shareMiniProgramToWX_onSendMessageFail", callbackId, msg);
                CocosBridgeScripts.onShareToWXCallback(false, callbackId);
                hideLoading();
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Same flow as shareMiniProgramToWX, but uses the share drawable as the fallback and a 120x120
     * thumbnail.
     */
    public void shareWebPageToWX(final String callbackId, String webpageUrl, String title, String description, String thumbPath) {
        Bitmap thumbSrc = TextUtils.isEmpty(thumbPath) ? null : BitmapFactory.decodeFile(thumbPath);
        if (thumbSrc == null) {
            thumbSrc = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share);
        }
        // Scaling ignores aspect ratio: a 480x240 image becomes 120x120.
        Bitmap thumb = Bitmap.createScaledBitmap(thumbSrc, 120, 120, true);
        // Bitmap.createScaledBitmap returns the source itself when it is already 120x120. In that
        // case it must not be recycled, because it is the bitmap being shared.
        if (thumbSrc != thumb) {
            thumbSrc.recycle();
        }
        showLoading();
        EventReporter.onEvent(activity, "share_to_wx", "shareWebPageToWX", callbackId);
        WeChatApi.getInstance(activity).shareWebPage(webpageUrl, title, description, thumb, new WeChatShareCallback() {
            @Override
            public void onSuccess() {
                EventReporter.onEvent(activity, "share_to_wx", "shareWebPageToWX_onSendMessageSuccess", callbackId);
                CocosBridgeScripts.onShareToWXCallback(true, callbackId);
                hideLoading();
            }

            @Override
            public void onFail(final String msg) {
                EventReporter.onEvent(activity, "share_to_wx", "shareWebPageToWX_onSendMessageFail", callbackId, msg);
                CocosBridgeScripts.onShareToWXCallback(false, callbackId);
                hideLoading();
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Text-only WeChat share: no bitmap work. Loading, event and callback handling match the other
     * share methods.
     */
    public void shareTextToWX(final String callbackId, String text) {
        showLoading();
        EventReporter.onEvent(activity, "share_to_wx", "shareTextToWX", callbackId);
        WeChatApi.getInstance(activity).shareText(text, new WeChatShareCallback() {
            @Override
            public void onSuccess() {
                EventReporter.onEvent(activity, "share_to_wx", "shareTextToWX_onSendMessageSuccess", callbackId);
                CocosBridgeScripts.onShareToWXCallback(true, callbackId);
                hideLoading();
            }

            @Override
            public void onFail(final String msg) {
                EventReporter.onEvent(activity, "share_to_wx", "shareTextToWX_onSendMessageFail", callbackId, msg);
                CocosBridgeScripts.onShareToWXCallback(false, callbackId);
                hideLoading();
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Unlike the other image shares, there is no fallback here. BitmapFactory.decodeFile returns
     * null for a missing or undecodable path, and that null goes to shareImage unchanged.
     */
    public void shareImageToWX(final String callbackId, String path) {
        showLoading();
        EventReporter.onEvent(activity, "share_to_wx", "shareImageToWX", callbackId);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        WeChatApi.getInstance(activity).shareImage(bitmap, new WeChatShareCallback() {
            @Override
            public void onSuccess() {
                EventReporter.onEvent(activity, "share_to_wx", "shareImageToWX_onSendMessageSuccess", callbackId);
                CocosBridgeScripts.onShareToWXCallback(true, callbackId);
                hideLoading();
            }

            @Override
            public void onFail(final String msg) {
                EventReporter.onEvent(activity, "share_to_wx", "shareImageToWX_onSendMessageFail", callbackId, msg);
                CocosBridgeScripts.onShareToWXCallback(false, callbackId);
                hideLoading();
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }


    /**
     * Records the app id for the lifecycle calls, then lets BannerAdWrapper render into
     * bannerLayout with the given size and close-button options.
     */
    public void showBannerAd(final String adType, final String appId, int adWidth, int adHeight, boolean needClose, final int closeSize, final boolean canCloseAd) {
        if (!adIds.contains(appId)) {
            adIds.add(appId);
        }
        BannerAdWrapper.getInstance(activity).showAd(bannerLayout, adType, appId, adWidth, adHeight, needClose, closeSize, canCloseAd);
    }

    /**
     * Draws into the same bannerLayout as showBannerAd, through FeedAdWrapper.
     */
    public void showFeedAd(final String adType, final String appId, int adWidth, int adHeight, boolean needClose, final int closeSize, final boolean canCloseAd) {
        if (!adIds.contains(appId)) {
            adIds.add(appId);
        }
        FeedAdWrapper.getInstance(activity).showAd(bannerLayout, adType, appId, adWidth, adHeight, needClose, closeSize, canCloseAd);
    }


    /**
     * No loading view here. Success and failure both reach the script through
     * onInterstitialAdCallback, and dismissal gets its own onInterstitialAdDismissCallback, all
     * tagged with callbackId.
     */
    public void showInterstitialAd(final String callbackId, String appId, int adWidth, int adHeight) {
        if (!adIds.contains(appId)) {
            adIds.add(appId);
        }
        InterstitialAdWrapper.getInstance(activity).showAd(callbackId, appId, adWidth, adHeight, new InterstitialAdWrapper.InterstitialCallback() {
            @Override
            public void onSuccess() {
                Log.d("CocosGameManager", "onInterstitialSuccess: ");
                CocosBridgeScripts.onInterstitialAdCallback(true, callbackId);
            }

            @Override
            public void onFailed(String message) {
                Log.d("CocosGameManager", "onInterstitialFail: ");
                CocosBridgeScripts.onInterstitialAdCallback(false, callbackId);
            }

            @Override
            public void onADDismissed() {
                Log.d("CocosGameManager", "onADDismissed: ");
                CocosBridgeScripts.onInterstitialAdDismissCallback(callbackId);
            }
        });
    }

    /**
     * Shows the loading view for the whole ad. Only onRewarded and onFailed hide it, so if neither
     * fires it stays until the back key or onResume dismisses it.
     */
    public void showRewardAd(final String callbackId, final String adId, final String appId) {
        if (!adIds.contains(appId)) {
            adIds.add(appId);
        }
        showLoading();
        RewardAdWrapper.getInstance().showRewardAd(callbackId, activity, adId, appId, new RewardAdWrapper.RewardCallback() {

            @Override
            public void onRewarded() {
                CocosBridgeScripts.onRewardAdCallback(true, callbackId);
                hideLoading();
            }

            @Override
            public void onFailed(String message) {
                // The script is told of the failure first, and the user then sees a fixed
                // network-error toast rather than the wrapper's message.
                CocosBridgeScripts.onRewardAdCallback(false, callbackId);
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "网络连接失败，请重试", Toast.LENGTH_LONG).show();
                    }
                });
                hideLoading();
            }
        });
    }

    public void showSplashAd(long overtimeMill, final String adId, final String appId) {
        Log.d("CocosGameManager", "showSplashAd: " + adId);
        // Nothing is shown before the user accepts the agreement, even when enough time has
        // passed.
        if (authManager.isAuthorized()) {
            // Example: paused at 100000 ms with overtimeMill 30000. A call at 131000 gives 31000 >
            // 30000, so the ad shows; a call at 129000 or at exactly 130000 does not.
            long currentTime = System.currentTimeMillis();
            // Only show the splash again once enough time has passed since the last pause
            if (Math.abs(currentTime - lastPauseTime) > overtimeMill) {
                if (!adIds.contains(appId)) {
                    adIds.add(appId);
                }
                SplashAdWrapper.getInstance(activity).showAd(activity, splashLayout, adId, appId);
            }
        }
    }

    /**
     * Opens the URL in the app's own BrowserActivity, passed as the intent data, rather than an
     * external browser.
     */
    public void openBrowser(String url) {
        Intent intent = new Intent();
        intent.setClass(activity, BrowserActivity.class);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * The coin extras are added only when cycleTime, perJinbiNumber and maxJinbiNumber are all
     * positive; startTime is not checked. With cycleTime 0 this behaves like openBrowser, except
     * for the result request.
     */
    public void openBrowserWithJinbi(String url, int startTime, int cycleTime, int perJinbiNumber, int maxJinbiNumber) {
        Intent intent = new Intent();
        intent.setClass(activity, BrowserActivity.class);
        if (cycleTime > 0 && maxJinbiNumber > 0 && perJinbiNumber > 0) {
            intent.putExtra("show_jinbi_view", true);
            intent.putExtra("start_time", startTime);
            intent.putExtra("cycle_time", cycleTime);
            intent.putExtra("per_jinbi_number", perJinbiNumber);
            intent.putExtra("max_jinbi_number", maxJinbiNumber);
        }
        intent.setData(Uri.parse(url));
        // Request code 1 means BrowserActivity's result comes back to the host activity's
        // onActivityResult.
        activity.startActivityForResult(intent, 1);
    }

    /**
     * On failure JS receives an empty openId together with the scene that was originally
     * requested.
     */
    public void subscribeMessage(final int scene) {
        // No loading view is shown here, so the hideLoading calls in the callbacks only dismiss
        // one left by another call.
        EventReporter.onEvent(activity, "subscribe_message_from_weixin", "subscribeMessage", "scene : " + scene);
        WeChatApi.getInstance(activity).subscribeMessage(scene, new WeChatSubscribeCallback() {
            @Override
            public void onSuccess(String openId, int scene) {
                EventReporter.onEvent(activity, "subscribe_message_from_weixin", "onSubscribeMessageSuccess", "scene : " + scene);
                CocosBridgeScripts.onSubscribeMessageCallback(true, openId, scene);
                hideLoading();
            }

            @Override
            public void onFail(final String msg) {
                EventReporter.onEvent(activity, "subscribe_message_from_weixin", "onSubscribeFail", "scene : " + scene, msg);
                CocosBridgeScripts.onSubscribeMessageCallback(false, "", scene);
                hideLoading();
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * A null or empty permissions string does not call the listener. String.split drops trailing
     * empty items, so "a,b," gives two names, while "a,,b" gives three with an empty middle one.
     */
    public void notifyListenerWithList(boolean success, String permissions) {
        if (listener != null && !TextUtils.isEmpty(permissions)) {
            listener.onResultList(success, permissions.split(","));
        }
    }

    /**
     * Delegates shutdown of the channel SDKs to ChannelsHelper; no local state is cleared.
     */
    public void exitSdk() {
        ChannelsHelper.exitChannelSdks(activity);
    }

    public void hideBannerAd() {
        BannerAdWrapper.getInstance(activity).hideAd();
    }

    public void hideFeedAd() {
        FeedAdWrapper.getInstance(activity).hideAd();
    }

    /**
     * Returns true while the loading view or a splash ad is showing.
     */
    public boolean isLoadingOrSplashShowing() {
        return ProgressView.getInstance(activity).isShowing() || SplashAdWrapper.getInstance(activity).isAttached();
    }

    /**
     * Shows the login UI in loginLayout, then tells the script side the user is logged out.
     */
    public void showLogin() {
        loginHelper.showLogin(loginLayout);
        CocosBridgeScripts.logout();
    }

    /**
     * Passes every app id collected by the ad calls, so each ad group used this session is
     * released; adIds itself is not cleared.
     */
    public void destroyAds() {
        JJAdManager.getInstance().onDestroy(adIds);
    }

    /**
     * Analytics pass-throughs: each call forwards its arguments to EventReporter with the activity
     * as context.
     */
    public void logEvent(String eventId, String eventLabel) {
        EventReporter.logEvent(activity, eventId, eventLabel);
    }

    public void logEventPair(String event, String keyValue) {
        EventReporter.logEventPair(activity, event, keyValue);
    }

    public void onEvent(String event) {
        EventReporter.onEvent(activity, event);
    }


    /**
     * Forwards every connectivity change to JS as connected or not.
     */
    @Override
    public void onNetworkStateChange(Context context, boolean connected) {
        CocosBridgeScripts.setNetworkState(connected);
    }

    public void startSettingActivity(String event, String keyValue, boolean enable) {
    }

    public void logEventValue(String eventId, String eventLabel, int value) {
        EventReporter.logEventValue(activity, eventId, eventLabel, value);
    }

    /**
     * Pure query: true only for the back key while the loading view is up. Unlike handleBackKey,
     * it changes nothing.
     */
    public boolean canHandleBack(int keyCode, KeyEvent event) {
        if (ProgressView.getInstance(activity).isShowing() && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    /**
     * Same test as canHandleBack, but it also dismisses the loading view. The back key therefore
     * closes the loading view instead of reaching the game.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        if (ProgressView.getInstance(activity).isShowing() && keyCode == KeyEvent.KEYCODE_BACK) {
            ProgressView.getInstance(activity).dismiss();
            return true;
        }
        return false;
    }

    /**
     * Tells the splash ad wrapper that the game has finished loading.
     */
    public void onLoadEnd() {
        Log.d("CocosGameManager", "onLoadEnd");
        SplashAdWrapper.getInstance(activity).requestFinish();
    }

    public void onLoadStart() {
        Log.d("CocosGameManager", "onLoadStart");
    }

    /**
     * Forwards the load progress, for example 3 of 10 assets, to the splash ad wrapper.
     */
    public void updateAdProgress(int count, int total) {
        SplashAdWrapper.getInstance(activity).setProgress(count, total);
    }

    /**
     * The intent is ignored. A new intent shows the splash only if more than 30000 ms have passed
     * since the last pause, using fixed ad id and app id strings.
     */
    public void onNewIntent(Intent intent) {
        long splashOverTime = 30 * 1000;
        showSplashAd(splashOverTime, "onNewIntent", "A610");
    }

    /**
     * The timestamp is taken before pausing the ads, so showSplashAd measures from the moment the
     * activity left the foreground.
     */
    public void onPause() {
        lastPauseTime = System.currentTimeMillis();
        JJAdManager.getInstance().onPause(adIds);       // 输入之前调用过的所有appId
        WeChatApi.getInstance(activity).onPause();
    }

    /**
     * Resumes every recorded ad group, clears any leftover loading view, and warns with a short
     * toast when no network is available.
     */
    public void onResume() {
        JJAdManager.getInstance().onResume(adIds);
        hideLoading();
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "网络不可用，请检查网络设置。", Toast.LENGTH_SHORT).show();
        }
        WeChatApi.getInstance(activity).onResume();
    }

    /**
     * Forwards the scene name to the script side and records a fixed "openScene" event without the
     * name.
     */
    public void openScene(String sceneName) {
        CocosBridgeScripts.openScene(sceneName);
        EventReporter.onEvent(activity, "openScene");
    }

    /**
     * Only loads the banner; showBannerAd later displays it in bannerLayout through the same
     * BannerAdWrapper.
     */
    public void loadBannerAd(final String adType, final String appId, int adWidth, int adHeight, boolean needClose) {
        if (!adIds.contains(appId)) {
            adIds.add(appId);
        }
        BannerAdWrapper.getInstance(activity).loadAd(adType, appId, adWidth, adHeight, needClose);
    }
}
