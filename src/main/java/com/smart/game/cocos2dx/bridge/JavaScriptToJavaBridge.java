package com.smart.game.cocos2dx.bridge;

import android.util.Log;
import android.widget.Toast;

import com.smart.game.cocos2dx.CocosGameManager;
import com.smart.game.cocos2dx.MyApplication;
import com.smart.game.util.ChannelsHelper;

import common.base.core.task.TaskExecutor;

/**
 * Static entry points the Cocos JavaScript side calls by name. All of them except
 * goFiveStarHighPraise and jumpLeisureSubject post their work to TaskExecutor instead of running
 * it on the calling thread.
 */
public class JavaScriptToJavaBridge {
    private static final String TAG = "JavaScriptToJavaBridge";
    /**
     * Set through setCocosGameManager. While it is null, every method that checks it returns
     * without doing anything, so those calls are dropped rather than queued.
     */
    private static CocosGameManager sCocosGameManager;

    /**
     * Reports the fixed pair of storage permissions as one comma-separated string, the same form
     * the two-argument overload expects.
     */
    public static void checkPermission(boolean z) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.notifyListenerWithList(z, "android.permission.READ_EXTERNAL_STORAGE,android.permission.WRITE_EXTERNAL_STORAGE");
                }
            });
        }
    }

    /**
     * str is passed through unchanged, so callers must supply comma-separated permission names
     * themselves.
     */
    public static void checkPermission(boolean z, final String str) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.notifyListenerWithList(z, str);
                }
            });
        }
    }

    public static void onEvent(String str) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.onEvent(str);
                }
            });
        }
    }

    public static void setKeepScreenOn(boolean z) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.notifyListener(z);
                }
            });
        }
    }

    /**
     * Must be set before the game starts calling the bridge; calls dropped while it was unset are
     * never replayed.
     */
    public static void setCocosGameManager(CocosGameManager cocosGameManager) {
        sCocosGameManager = cocosGameManager;
    }

    /**
     * Logs before the null check, so the event appears in the log even when it is then dropped.
     * Unlike the one-argument overload, this one reaches logEvent, not onEvent.
     */
    public static void onEvent(String str, String str2) {
        String str3 = TAG;
        Log.d(str3, "onEventValue->eventId:" + str + " label:" + str2);
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.logEvent(str, str2);
                }
            });
        }
    }

    /**
     * Marks the engine ready first, which releases the scripts held in CocosBridgeScripts. It then
     * schedules onLoadEnd 500 ms later rather than calling it at once.
     */
    public static void initCocosSuccess() {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    CocosBridgeScripts.setCocosReady(true);
                    JavaScriptToJavaBridge.delayOnLoadEnd();
                }
            });
        }
    }

    /**
     * Also marks the engine ready, so whichever of onLoadStart or initCocosSuccess arrives first
     * releases the held scripts.
     */
    public static void onLoadStart() {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    CocosBridgeScripts.setCocosReady(true);
                    JavaScriptToJavaBridge.sCocosGameManager.onLoadStart();
                }
            });
        }
    }

    /**
     * i and i2 are forwarded as they are, with no range check here.
     */
    public static void onLoading(int i, int i2) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.updateAdProgress(i, i2);
                }
            });
        }
    }

    public static void onLoadEnd() {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.onLoadEnd();
                }
            });
        }
    }

    /**
     * The manager is checked when the delay starts, not when it ends.
     */
    private static void delayOnLoadEnd() {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().postDelayed(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.onLoadEnd();
                }
            }, 500L);
        }
    }

    /**
     * Runs on the calling thread without checking sCocosGameManager, and takes the activity from
     * MyApplication instead.
     */
    public static void goFiveStarHighPraise() {
        ChannelsHelper.goFiveStarHighPraise(MyApplication.getInstance().getActivity());
    }

    /**
     * Leaves through exitSdk on the TaskExecutor. Nothing happens if the manager is unset.
     */
    public static void finish() {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.exitSdk();
                }
            });
        }
    }

    public static void startBrowser(String str) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.openBrowser(str);
                }
            });
        }
    }

    public static void logout() {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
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

    public static void authFromWeixin(final String str) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.sendAuth(str);
                }
            });
        }
    }

    public static void share(String str) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.shareText(str);
                }
            });
        }
    }

    /**
     * Same as the four-argument shareWebPageToWX.
     */
    public static void shareToWX(String str, String str2, String str3, String str4) {
        shareWebPageToWX(str, str2, str3, str4);
    }

    public static void shareTextToWX(final String str, final String str2) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.shareTextToWX(str, str2);
                }
            });
        }
    }

    public static void shareImageToWX(final String str, final String str2) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.shareImageToWX(str, str2);
                }
            });
        }
    }

    /**
     * Passes null as the fifth argument.
     */
    public static void shareWebPageToWX(String str, String str2, String str3, String str4) {
        shareWebPageToWX(str, str2, str3, str4, null);
    }

    public static void shareWebPageToWX(final String str, final String str2, final String str3, final String str4, final String str5) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.shareWebPageToWX(str, str2, str3, str4, str5);
                }
            });
        }
    }

    public static void shareMiniProgramToWX(final String str, final String str2, final String str3, final String str4, final String str5, final String str6, final String str7) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.shareMiniProgramToWX(str, str2, str3, str4, str5, str6, str7);
                }
            });
        }
    }

    /**
     * Runs on the calling thread without the sCocosGameManager check.
     */
    public static void jumpLeisureSubject() {
        ChannelsHelper.jumpLeisureSubject();
    }

    public static void prepareInterstitialAd(final String str, final String str2, final int i, final int i2) {
        // Only width and height are logged, and this happens before the null check.
        Log.d("jdoe", "prepareInterstitialAd: w-" + i + "h-" + i2);
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.preloadInterstitialAd(str, str2, i, i2);
                }
            });
        }
    }

    public static void showInterstitialAd(final String str, final String str2, final int i, final int i2) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.showInterstitialAd(str, str2, i, i2);
                }
            });
        }
    }

    public static void prepareBannerAd(final String str, final String str2, final int i, final int i2, final boolean z) {
        String str3 = TAG;
        Log.d(str3, "prepareBannerAd" + str + "," + str2 + "," + i + "," + i2 + "," + z);
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.loadBannerAd(str, str2, i, i2, z);
                }
            });
        }
    }

    public static void showBannerAd(final String str, final String str2, final int i, final int i2, final boolean z, final int i3, final boolean z2) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.showBannerAd(str, str2, i, i2, z, i3, z2);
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

    public static void prepareFeedAd(final String str, final String str2, final int i, final int i2, final boolean z) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.loadFeedAd(str, str2, i, i2, z);
                }
            });
        }
    }

    public static void showFeedAd(final String str, final String str2, final int i, final int i2, final boolean z, final int i3, final boolean z2) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.showFeedAd(str, str2, i, i2, z, i3, z2);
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

    public static void prepareRewardAd(final String str, final String str2, final String str3) {
        String str4 = TAG;
        Log.d(str4, str + "," + str2 + "," + str3);
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.loadVideoAd(str, str2, str3);
                }
            });
        }
    }

    public static void showRewardAd(final String str, final String str2, final String str3) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.showRewardAd(str, str2, str3);
                }
            });
        }
    }

    public static void startBrowserShowJinbi(String str, int i, int i2, int i3, int i4) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.openBrowserWithJinbi(str, i, i2, i3, i4);
                }
            });
        }
    }

    /**
     * Forwards all three arguments unchanged to handleUnusedEvent.
     */
    public static void startSettingActivity(String str, String str2, boolean z) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.handleUnusedEvent(str, str2, z);
                }
            });
        }
    }

    /**
     * Reads the manager's activity field when the task runs, so that field must be set by then.
     */
    public static void showToast(String str) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    Toast.makeText(JavaScriptToJavaBridge.sCocosGameManager.activity, str, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * This path always passes 0 as the first argument to showSplashAd.
     */
    public static void showSplashAd(String str, String str2) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.showSplashAd(0L, str, str2);
                }
            });
        }
    }

    public static void subscribeMessageForWeixin(final int i) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.subscribeMessage(i);
                }
            });
        }
    }

    public static void onEventMap(final String str, final String str2) {
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.logEventPair(str, str2);
                }
            });
        }
    }

    /**
     * Logs before the null check, so dropped events still appear in the log.
     */
    public static void onEventValue(final String str, final String str2, final int i) {
        String str3 = TAG;
        Log.d(str3, "onEventValue->eventId:" + str + " mapString:" + str2 + " value:" + i);
        if (sCocosGameManager != null) {
            TaskExecutor.getInstance().post(new Runnable() {
                public void run() {
                    JavaScriptToJavaBridge.sCocosGameManager.logEventValue(str, str2, i);
                }
            });
        }
    }
}
