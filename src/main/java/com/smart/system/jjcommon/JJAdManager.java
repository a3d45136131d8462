package com.smart.system.jjcommon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.log.AdLogger;
import com.smart.system.jjcommon.manager.AdManagerFactory;
import com.smart.system.jjcommon.manager.BaseAdManager;
import com.smart.system.jjcommon.net.url.AdRequestException;
import com.smart.system.jjcommon.net.url.request.AdConfigRequest;
import com.smart.system.jjcommon.request.AdLifecycle;
import com.smart.system.jjcommon.request.PreloadRequestTask;
import com.smart.system.jjcommon.request.SingleRequestTask;
import com.smart.system.jjcommon.util.prefs.AdConfigPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Entry point of the ad library. Each call names a group id, the key of the group's sources in the
 * ad config.
 */
public class JJAdManager {
    private static final String TAG = "JJAdManager";
    private static final JJAdManager instance = new JJAdManager();

    /**
     * The app's id at the ad server, sent as "aid"; set by init.
     */
    public String mAppId;
    private Context appContext;
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    private final Runnable refreshTask = this::fetchConfig;

    public static JJAdManager getInstance() {
        return instance;
    }

    /**
     * Restores the saved config at once, then fetches a fresh one on a worker thread (the request
     * parses and saves it and uploads the queued reports), and again each refreshInterval after the
     * last fetch. Safe to call again.
     */
    public void init(Context context, String appId) {
        mAppId = appId;
        appContext = context.getApplicationContext();
        try {
            AdConfigManager.parse(AdConfigPreferences.getInstance(appContext).getConfig());
        } catch (Exception e) {
            AdLogger.log(TAG, "saved config unreadable: " + e.getMessage());
        }
        fetchConfig();
    }

    private void fetchConfig() {
        refreshHandler.removeCallbacks(refreshTask);
        new Thread(() -> {
            try {
                new AdConfigRequest(appContext).request();
            } catch (AdRequestException e) {
                AdLogger.log(TAG, "config request failed: " + e.getMessage());
            }
            refreshHandler.post(() -> {
                refreshHandler.removeCallbacks(refreshTask);
                if (AdConfigManager.refreshInterval > 0) {
                    refreshHandler.postDelayed(refreshTask, AdConfigManager.refreshInterval);
                }
            });
        }, TAG).start();
    }

    /**
     * True for a null, finishing or destroyed activity.
     */
    public static boolean isDestroy(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Loads the splash of the first source of defaultAdKey that has a manager into container.
     */
    public void showSplashAd(Activity activity, String adKey, ViewGroup container, String defaultAdKey,
                             LoadSplashListener listener, boolean finishOnClose, AdPosition position) {
        List<AdConfigData> configs = AdConfigManager.getAdConfigMap().get(defaultAdKey);
        if (configs != null) {
            for (AdConfigData config : configs) {
                BaseAdManager manager = AdManagerFactory.getInstance().getManager(activity, config);
                if (manager != null) {
                    manager.loadSplashAd(activity, adKey, container, config, listener, finishOnClose, position);
                    return;
                }
            }
        }
        listener.onError("0", "no splash source for " + defaultAdKey);
    }

    /**
     * Loads a reward video of the group without showing it.
     */
    public void loadRewardAd(Context context, String fromId, String groupId, LoadRewardListener listener) {
        loadReward(context, fromId, groupId, listener, false);
    }

    /**
     * Loads a reward video of the group and shows it once it is ready.
     */
    public void showRewardAd(Context context, String fromId, String groupId, LoadRewardListener listener) {
        loadReward(context, fromId, groupId, listener, true);
    }

    private void loadReward(Context context, String fromId, String groupId, LoadRewardListener listener,
                            boolean show) {
        List<AdConfigData> configs = AdConfigManager.getAdConfigMap().get(groupId);
        Iterator<AdConfigData> sources = configs == null ? Collections.<AdConfigData>emptyIterator()
                : new ArrayList<>(configs).iterator();
        loadNextReward(context, fromId, sources, listener, show, "no reward source for " + groupId);
    }

    /**
     * Tries the remaining sources in turn; when none is left, the last failure goes to onError.
     */
    private void loadNextReward(final Context context, final String fromId, final Iterator<AdConfigData> sources,
                                final LoadRewardListener listener, final boolean show, String lastError) {
        while (sources.hasNext()) {
            AdConfigData config = sources.next();
            BaseAdManager manager = AdManagerFactory.getInstance().getManager(context, config);
            if (manager == null) {
                continue;
            }
            manager.loadRewardAd(context, fromId, config, new RewardAdListener() {
                @Override
                public void onAdLoaded(AdConfigData adConfig) {
                    listener.onLoaded();
                }

                @Override
                public void onAdFailed(int code, String message, AdConfigData adConfig) {
                    loadNextReward(context, fromId, sources, listener, show, message);
                }

                @Override
                public void onAdShow() {
                    listener.onShowed();
                }

                @Override
                public void onAdClose() {
                    listener.onClosed();
                }

                @Override
                public void onRewardVerify() {
                    listener.onRewarded();
                }

                @Override
                public void onVideoComplete() {
                    listener.onVideoComplete();
                }
            }, show);
            return;
        }
        listener.onError(lastError);
    }

    /**
     * Prepares the SDK of each source of the group. It does not load an interstitial: the loaders
     * show one as soon as it is ready, so loading it here would show it.
     */
    public void preLoadInterstitialAdView(Activity activity, String fromId, String groupId,
                                         PreLoadAdEventListener listener, AdPosition position) {
        boolean prepared = false;
        List<AdConfigData> configs = AdConfigManager.getAdConfigMap().get(groupId);
        if (configs != null) {
            for (AdConfigData config : configs) {
                BaseAdManager manager = AdManagerFactory.getInstance().getManager(activity, config);
                if (manager != null) {
                    manager.preload(activity, config);
                    prepared = true;
                }
            }
        }
        listener.preLoadedAd(prepared);
    }

    /**
     * Requests the group's sources in turn on the main thread and hands the first view to the
     * listener: a banner, a feed ad, or an interstitial that its loader shows itself.
     */
    public void loadAdView(Context context, String fromId, String groupId, AdEventListener listener,
                           AdPosition position) {
        runOnMainThread(new SingleRequestTask(context, fromId, groupId, listener, position));
    }

    /**
     * As loadAdView, for a view prepared ahead of its show: a later source may start before the
     * current one answers, once the current one's priority time has passed.
     */
    public void preLoadAdView(Context context, String fromId, String groupId, AdEventListener listener,
                              AdPosition position) {
        runOnMainThread(new PreloadRequestTask(context, fromId, groupId, listener, position));
    }

    private static void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public void onPause(List<String> groupIds) {
        onLifecycle(groupIds, AdLifecycle.AdLifecycleState.PAUSE);
    }

    public void onResume(List<String> groupIds) {
        onLifecycle(groupIds, AdLifecycle.AdLifecycleState.RESUME);
    }

    public void onDestroy(List<String> groupIds) {
        onLifecycle(groupIds, AdLifecycle.AdLifecycleState.DESTROY);
    }

    /**
     * Records the state and passes it once to each manager of each group that has a config.
     */
    private void onLifecycle(List<String> groupIds, AdLifecycle.AdLifecycleState state) {
        AdLifecycle.getInstance().setState(state);
        for (String groupId : groupIds) {
            List<AdConfigData> configs = AdConfigManager.getAdConfigMap().get(groupId);
            if (configs == null) {
                continue;
            }
            Set<BaseAdManager> managers = new LinkedHashSet<>();
            for (AdConfigData config : configs) {
                BaseAdManager manager = AdManagerFactory.getInstance().obtainManager(config);
                if (manager != null) {
                    managers.add(manager);
                }
            }
            for (BaseAdManager manager : managers) {
                if (state == AdLifecycle.AdLifecycleState.RESUME) {
                    manager.onResume(groupId);
                } else if (state == AdLifecycle.AdLifecycleState.PAUSE) {
                    manager.onPause(groupId);
                } else {
                    manager.onDestroy(groupId);
                }
            }
        }
    }

    public interface LoadSplashListener {
        void onAdLoaded();

        void onADExposure();

        void onAdClick();

        void onADDismissed();

        /**
         * Activity to start when the splash ends and finishes its own activity; null for none.
         */
        Intent getSplashCloseIntent();

        void onError(String code, String message);

        void onAdSkip();

        void onAdClose();

        void onTimeout();

        void onGlobalTimeout();

        void onTTAdClick();
    }

    public interface LoadRewardListener {
        void onLoaded();

        void onError(String message);

        void onRewarded();

        void onShowed();

        void onClicked();

        void onClosed();

        void onDownloadStarted(String url);

        void onDownloadFinished(String url, String path);

        void onInstalled(String packageName, String appName);

        void onVideoComplete();
    }

    public interface PreLoadAdEventListener {
        void preLoadedAd(boolean success);
    }

    public interface AdEventListener {
        void onAdLoaded(AdBaseView view);

        void onADExposure();

        void onAdClose();

        void onError();
    }

    /**
     * Answers of one source to a request task.
     */
    public interface AdViewListener {
        void onAdClose();

        void onAdExposure();

        void onPreloadResult(boolean success, AdConfigData config, String code, String message);

        void onAdFailed(AdConfigData config, String code, String message);

        void onAdViewResult(AdBaseView view);
    }

    public interface InterstitialAdListener {
        void onAdError(AdConfigData config, String code, String message);
    }

    /**
     * Listener of the banner and interstitial loaders.
     */
    public interface BannerAdListener extends AdViewListener, InterstitialAdListener {
        void onError(AdConfigData config, String code, String message);

        void onAdError(AdConfigData config, String code, String message);

        void onAdShow();

        void onAdClose();
    }

    public interface FeedAdListener {
        void onAdError(AdBaseView view, AdConfigData config, String code, String message);

        void onPreLoadDone(boolean success, AdConfigData config, String code, String message);

        void onFeedAdsLoaded(List<AdBaseView> views, AdConfigData config, String code, String message);

        void onCacheLoadResult(boolean success, AdConfigData config, String code, String message);

        /**
         * views is null when the load failed.
         */
        void onAdLoadResult(List<AdBaseView> views, AdConfigData config, String code, String message);

        void onAdClose(AdBaseView view);
    }

    public interface RewardAdListener {
        void onAdLoaded(AdConfigData config);

        void onAdFailed(int code, String message, AdConfigData config);

        void onAdShow();

        void onAdClose();

        void onRewardVerify();

        void onVideoComplete();
    }

    public interface DrawAdEventListener {
        void onAdError(AdConfigData config, String code, String message);
    }
}
