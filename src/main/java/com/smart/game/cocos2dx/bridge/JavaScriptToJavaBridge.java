/*
 * Receives calls from the game's JavaScript side and forwards them to the CocosGameManager set
 * through setCocosGameManager. Nearly every method first checks that the manager is set, then
 * posts a runnable to TaskExecutor, so the manager's work runs later on whatever thread
 * TaskExecutor uses. If no manager is set, the call is dropped with no message. The load callbacks
 * also call CocosBridgeScripts.setCocosReady(true), which releases the Java-to-JavaScript scripts
 * waiting in that class's queue. goFiveStarHighPraise and jumpLeisureSubject instead call
 * ChannelsHelper directly on the calling thread, without that check.
 */
package com.smart.game.cocos2dx.bridge;

import android.util.Log;
import android.widget.Toast;

import com.smart.game.cocos2dx.CocosGameManager;
import com.smart.game.cocos2dx.MyApplication;
import com.smart.game.util.ChannelsHelper;

import common.base.core.task.TaskExecutor;

public class JavaScriptToJavaBridge {
    private static final String TAG = "JavaScriptToJavaBridge";
    /**
     * Shared by every method; it is read again inside each posted runnable, not captured when the
     * call is made.
     */
    private static CocosGameManager sCocosGameManager;

    /**
     * Always reports the same two storage permissions as one comma-separated string, whatever was
     * requested.
     */
    public static void checkPermission(boolean success) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.notifyListenerWithList(success, "android.permission.READ_EXTERNAL_STORAGE,android.permission.WRITE_EXTERNAL_STORAGE");
                }
            });
        }
    }

    /**
     * permissions is passed through unchanged, so callers must supply comma-separated permission names
     * themselves.
     */
    public static void checkPermission(boolean success, final String permissions) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.notifyListenerWithList(success, permissions);
                }
            });
        }
    }

    /**
     * The single-argument form hands the event name to onEvent; the two-argument overload below
     * routes to logEvent instead.
     */
    public static void onEvent(String event) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.onEvent(event);
                }
            });
        }
    }

    /**
     * The flag is not stored here; each call is forwarded to notifyListener on its own.
     */
    public static void setKeepScreenOn(boolean keepScreenOn) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.notifyListener(keepScreenOn);
                }
            });
        }
    }

    /**
     * Until this is called, every manager-backed method here does nothing, including
     * initCocosSuccess and onLoadStart, so the engine is not marked ready through this class.
     */
    public static void setCocosGameManager(CocosGameManager cocosGameManager) {
        sCocosGameManager = cocosGameManager;
    }

    public static void onEvent(String eventId, String label) {
        // Logs before the null check, so the event appears in the log even when it is then
        // dropped.
        Log.d(TAG, "onEventValue->eventId:" + eventId + " label:" + label);
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.logEvent(eventId, label);
                }
            });
        }
    }

    public static void initCocosSuccess() {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    // Marks the engine ready first so queued scripts can run, then schedules
                    // onLoadEnd; both steps happen in the posted runnable, not on the caller's
                    // thread.
                    CocosBridgeScripts.setCocosReady(true);
                    // delayOnLoadEnd waits a further 500 ms after this runnable runs before
                    // onLoadEnd reaches the manager.
                    JavaScriptToJavaBridge.delayOnLoadEnd();
                }
            });
        }
    }

    public static void onLoadStart() {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    // Also marks the engine ready, so whichever of onLoadStart and
                    // initCocosSuccess arrives first releases the queued scripts; the second call
                    // sets the same flag again and, in test mode, may submit another
                    // initialization.
                    CocosBridgeScripts.setCocosReady(true);
                    JavaScriptToJavaBridge.sCocosGameManager.onLoadStart();
                }
            });
        }
    }

    /**
     * count and total are forwarded as they are, with no range check here.
     */
    public static void onLoading(int count, int total) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    // Three of ten items loaded arrives at updateAdProgress as (3, 10).
                    JavaScriptToJavaBridge.sCocosGameManager.updateAdProgress(count, total);
                }
            });
        }
    }

    /**
     * Posted without delay, unlike the 500 ms path that initCocosSuccess uses.
     */
    public static void onLoadEnd() {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.onLoadEnd();
                }
            });
        }
    }

    private static void delayOnLoadEnd() {
        if (sCocosGameManager != null) {
            // Private and used only by initCocosSuccess; waits 500 milliseconds before calling the
            // manager.
            TaskExecutor.getInstance().postDelayed(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.onLoadEnd();
                }
            }, 500L);
        }
    }

    public static void goFiveStarHighPraise() {
        // Runs on the caller's thread with the activity from MyApplication, with no check that a
        // manager is set.
        ChannelsHelper.goFiveStarHighPraise(MyApplication.getInstance().getActivity());
    }

    public static void finish() {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    // Hands exit to the manager's exitSdk instead of closing anything in this
                    // class.
                    JavaScriptToJavaBridge.sCocosGameManager.exitSdk();
                }
            });
        }
    }

    public static void startBrowser(String url) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.openBrowser(url);
                }
            });
        }
    }

    public static void logout() {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    // Logout from the game side is answered by asking the manager to show its
                    // login screen.
                    JavaScriptToJavaBridge.sCocosGameManager.showLogin();
                }
            });
        }
    }

    public static void requestWXLogin() {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                }
            });
        }
    }

    public static void requestVisitorLogin() {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                }
            });
        }
    }

    public static void authFromWeixin(final String callbackId) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    // callbackId passes through unchanged; CocosBridgeScripts.onAuthFromWXCallback
                    // has a parameter of the same name for sending a result back to the game.
                    JavaScriptToJavaBridge.sCocosGameManager.sendAuth(callbackId);
                }
            });
        }
    }

    public static void share(String text) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    // Plain-text share through shareText, with no callbackId, unlike the WeChat
                    // variants below.
                    JavaScriptToJavaBridge.sCocosGameManager.shareText(text);
                }
            });
        }
    }

    public static void shareToWX(String callbackId, String webpageUrl, String title, String description) {
        // Shares a web page with no thumbnail: the call goes through the four-argument
        // shareWebPageToWX, which adds a null thumbPath.
        shareWebPageToWX(callbackId, webpageUrl, title, description);
    }

    public static void shareTextToWX(final String callbackId, final String text) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.shareTextToWX(callbackId, text);
                }
            });
        }
    }

    public static void shareImageToWX(final String callbackId, final String path) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    // path is forwarded as given; this class does not check that a file exists
                    // there.
                    JavaScriptToJavaBridge.sCocosGameManager.shareImageToWX(callbackId, path);
                }
            });
        }
    }

    public static void shareWebPageToWX(String callbackId, String webpageUrl, String title, String description) {
        // Passes null as thumbPath to the five-argument form.
        shareWebPageToWX(callbackId, webpageUrl, title, description, null);
    }

    public static void shareWebPageToWX(final String callbackId, final String webpageUrl, final String title, final String description, final String thumbPath) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.shareWebPageToWX(callbackId, webpageUrl, title, description, thumbPath);
                }
            });
        }
    }

    public static void shareMiniProgramToWX(final String callbackId, final String originId, final String path, final String title, final String thumbPath, final String description, final String webpageUrl) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    // Seven String arguments are forwarded in the same order; since all are
                    // Strings, a mismatch with the manager's parameter order would still compile.
                    JavaScriptToJavaBridge.sCocosGameManager.shareMiniProgramToWX(callbackId, originId, path, title, thumbPath, description, webpageUrl);
                }
            });
        }
    }

    public static void jumpLeisureSubject() {
        ChannelsHelper.jumpLeisureSubject();
    }

    public static void prepareInterstitialAd(final String adId, final String appId, final int adWidth, final int adHeight) {
        // Logs width and height before the null check, so they appear even when no manager is set.
        Log.d("jdoe", "prepareInterstitialAd: w-" + adWidth + "h-" + adHeight);
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.preloadInterstitialAd(adId, appId, adWidth, adHeight);
                }
            });
        }
    }

    /**
     * Unlike prepareInterstitialAd, takes a callbackId in place of adId and logs nothing.
     */
    public static void showInterstitialAd(final String callbackId, final String appId, final int adWidth, final int adHeight) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.showInterstitialAd(callbackId, appId, adWidth, adHeight);
                }
            });
        }
    }

    public static void prepareBannerAd(final String adType, final String appId, final int adWidth, final int adHeight, final boolean needClose) {
        // Logs all five arguments before the manager check.
        Log.d(TAG, "prepareBannerAd" + adType + "," + appId + "," + adWidth + "," + adHeight + "," + needClose);
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.loadBannerAd(adType, appId, adWidth, adHeight, needClose);
                }
            });
        }
    }

    public static void showBannerAd(final String adType, final String appId, final int adWidth, final int adHeight, final boolean needClose, final int closeSize, final boolean canCloseAd) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    // needClose, closeSize and canCloseAd go straight to the manager; this class
                    // applies no checks or defaults to them.
                    JavaScriptToJavaBridge.sCocosGameManager.showBannerAd(adType, appId, adWidth, adHeight, needClose, closeSize, canCloseAd);
                }
            });
        }
    }

    public static void hideBannerAd() {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.hideBannerAd();
                }
            });
        }
    }

    public static void prepareFeedAd(final String adType, final String appId, final int adWidth, final int adHeight, final boolean withVideo) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    // Calls loadFeedAd only; display is a separate call through showFeedAd.
                    JavaScriptToJavaBridge.sCocosGameManager.loadFeedAd(adType, appId, adWidth, adHeight, withVideo);
                }
            });
        }
    }

    public static void showFeedAd(final String adType, final String appId, final int adWidth, final int adHeight, final boolean needClose, final int closeSize, final boolean canCloseAd) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.showFeedAd(adType, appId, adWidth, adHeight, needClose, closeSize, canCloseAd);
                }
            });
        }
    }

    public static void hideFeedAd() {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.hideFeedAd();
                }
            });
        }
    }

    public static void prepareRewardAd(final String adType, final String adId, final String appId) {
        // Logs type, id and app id joined by commas before the check; a, b and c log as a,b,c.
        Log.d(TAG, adType + "," + adId + "," + appId);
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.loadVideoAd(adType, adId, appId);
                }
            });
        }
    }

    public static void showRewardAd(final String callbackId, final String adId, final String appId) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    // CocosBridgeScripts.onRewardAdCallback takes a callbackId of its own for
                    // reporting the result back to the game.
                    JavaScriptToJavaBridge.sCocosGameManager.showRewardAd(callbackId, adId, appId);
                }
            });
        }
    }

    public static void startBrowserShowJinbi(String url, int startTime, int cycleTime, int perJinbiNumber, int maxJinbiNumber) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    // The four int parameters go through unchanged; this class does no range check
                    // or unit conversion.
                    JavaScriptToJavaBridge.sCocosGameManager.openBrowserWithJinbi(url, startTime, cycleTime, perJinbiNumber, maxJinbiNumber);
                }
            });
        }
    }

    /**
     * Forwards all three arguments unchanged to CocosGameManager.startSettingActivity.
     */
    public static void startSettingActivity(String event, String keyValue, boolean enable) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.startSettingActivity(event, keyValue, enable);
                }
            });
        }
    }

    public static void showToast(String text) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    // Uses the manager's activity field as the Toast context; makeText and show
                    // both run inside the posted runnable.
                    Toast.makeText(JavaScriptToJavaBridge.sCocosGameManager.activity, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showSplashAd(String adId, String appId) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    // A fixed 0L is passed as the first argument; only adId and appId come from
                    // the caller.
                    JavaScriptToJavaBridge.sCocosGameManager.showSplashAd(0L, adId, appId);
                }
            });
        }
    }

    public static void subscribeMessageForWeixin(final int scene) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    // CocosBridgeScripts.onSubscribeMessageCallback also carries a scene int back
                    // to the game.
                    JavaScriptToJavaBridge.sCocosGameManager.subscribeMessage(scene);
                }
            });
        }
    }

    public static void onEventMap(final String event, final String keyValue) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    // Routes to logEventPair, separate from both onEvent overloads and from
                    // onEventValue.
                    JavaScriptToJavaBridge.sCocosGameManager.logEventPair(event, keyValue);
                }
            });
        }
    }

    public static void onEventValue(final String eventId, final String label, final int value) {
        // Logs before the manager check, so the values appear in the log even when the event is
        // dropped.
        Log.d(TAG, "onEventValue->eventId:" + eventId + " mapString:" + label + " value:" + value);
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.logEventValue(eventId, label, value);
                }
            });
        }
    }
}
