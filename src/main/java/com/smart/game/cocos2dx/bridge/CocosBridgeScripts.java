/*
 * Queues JavaScript snippets for the Cocos engine and evaluates them on its game thread once the
 * engine reports that it is ready. Each public method builds a call to a Global function, escaping
 * its string arguments through escapeJs, and hands it to postToGame, which submits a task to
 * scriptQueue. Each task holds the scriptQueue monitor and waits on it until cocosReady is true,
 * then passes its runnable to CocosHelper.runOnGameThread. setCocosReady changes the flag and
 * calls notifyAll to release the waiting tasks. initSuccess stores version and user-agent values
 * so setCocosReady can replay initialization in test mode, and setNetworkState stores the last
 * state so that replay sends it too.
 */
package com.smart.game.cocos2dx.bridge;

import android.util.Log;

import common.base.core.config.DebugConfig;
import common.base.core.task.Task;
import common.base.core.task.TaskQueue;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

public class CocosBridgeScripts {
    /**
     * Key of the initialization task; setCocosReady looks it up in scriptQueue so it does not
     * submit a second init while one is still pending.
     */
    private static String initTaskKey = "init";
    /**
     * Also the monitor that script tasks wait on and that setCocosReady notifies, so tasks read
     * cocosReady and setCocosReady writes it under the same lock.
     */
    private static TaskQueue scriptQueue = new TaskQueue(1);
    private static boolean testMode;
    /**
     * Only written in setCocosReady; tasks recheck it in a loop after each wake-up.
     */
    private static volatile boolean cocosReady;
    /**
     * networkConnected and the three fields below hold the last values given to setNetworkState
     * and initSuccess, so setCocosReady can replay initialization with them.
     */
    private static boolean networkConnected;
    private static int versionCode;
    private static String versionName;
    private static String userAgent;

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // A null value returns the bare word null, but callers wrap the result in quotes, so
        // JavaScript receives the string 'null' rather than a null value.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first; if quotes were escaped first, the backslash added before
        // each quote would then be doubled as well. For example it's becomes it\'s, and a\b
        // becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public static void transformOldData(final String str, final String str2) {
        postToGame(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.transformOldData('" + escapeJs(str) + "','" + escapeJs(str2) + "')");
            }
        });
    }

    public static void evalScript(final String script) {
        postToGame(new Runnable() {
            @Override
            public void run() {
                // The script is evaluated as given, with no escaping, so callers must pass
                // complete, valid JavaScript.
                CocosJavascriptJavaBridge.evalString(script);
            }
        });
    }

    private static void postToGame(Runnable runnable) {
        // Ordinary scripts carry a null key; only initSuccess submits a task with initTaskKey.
        enqueue(null, runnable);
    }

    /**
     * key is the task key: null for ordinary scripts and initTaskKey for initSuccess.
     */
    private static void enqueue(final String key, final Runnable runnable) {
        scriptQueue.submit(new Task(key) {
            @Override
            protected void execute() {
                // wait() releases this lock until setCocosReady calls notifyAll. The task waits
                // again until the engine is ready, then runs its script.
                synchronized (CocosBridgeScripts.scriptQueue) {
                    // Holds the queue until the Cocos engine reports it is ready
                    if (CocosBridgeScripts.cocosReady) {
                        CocosBridgeScripts.runOnGameThread(runnable);
                    } else {
                        try {
                            // A loop rather than a single wait, because setCocosReady notifies
                            // even when it sets the flag to false, and wait can also return
                            // spuriously; in either case the task waits again.
                            while (!CocosBridgeScripts.cocosReady) {
                                CocosBridgeScripts.scriptQueue.wait();
                            }
                            CocosBridgeScripts.runOnGameThread(runnable);
                        } catch (InterruptedException e) {
                            // On interruption the runnable is not run, and the task ends after
                            // printing the stack trace.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private static void runOnGameThread(Runnable runnable) {
        CocosHelper.runOnGameThread(runnable);
    }

    public static void initSuccess(final int code, final String name, final String agent) {
        // Stored before enqueueing so that a later setCocosReady in test mode can call initSuccess
        // again with the same values.
        versionCode = code;
        versionName = name;
        userAgent = agent;
        // In debug builds the openTestMode script is submitted before the init task, though like
        // every script it runs only once the engine is ready; it does not set the testMode field.
        if (DebugConfig.isDebug()) {
            openTestMode();
        }
        Log.d("CocosGameManager", "initSuccess: " + versionCode + " " + versionName + " " + userAgent);
        enqueue(initTaskKey, new Runnable() {
            @Override
            public void run() {
                Log.d("CocosGameManager", "run: Global.initSuccess()");
                // code is an int but is placed inside quotes, so the JavaScript side receives it
                // as a string; 12 becomes '12'.
                CocosJavascriptJavaBridge.evalString("Global.setAppVersionCode('" + code + "')");
                CocosJavascriptJavaBridge.evalString("Global.setAppVersionName('" + escapeJs(name) + "')");
                CocosJavascriptJavaBridge.evalString("Global.setUserAgent('" + escapeJs(agent) + "')");
                // networkConnected is read when the task runs, not when initSuccess was called, so
                // it sends the latest value given to setNetworkState.
                CocosJavascriptJavaBridge.evalString("Global.onNetworkStateChange(" + networkConnected + ")");
                CocosJavascriptJavaBridge.evalString("Global.initSuccess()");
            }
        });
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void logout() {
        postToGame(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.logout()");
            }
        });
    }

    public static void onAuthFromWXCallback(final boolean success, final String callbackId, final String codeOrMessage) {
        postToGame(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.onAuthFromWXCallback(" + success + ",'" + escapeJs(callbackId) + "','" + escapeJs(codeOrMessage) + "')");
            }
        });
    }

    public static void onBackPressed() {
        postToGame(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.onBackPressd()");
            }
        });
    }

    public static void onBannerAdDismissCallback(final String adType) {
        postToGame(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.onBannerAdDismissCallback('" + escapeJs(adType) + "')");
            }
        });
    }

    public static void onInterstitialAdCallback(final boolean success, final String callbackId) {
        postToGame(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.onInterstitialAdCallback(" + success + ",'" + escapeJs(callbackId) + "')");
            }
        });
    }

    public static void onInterstitialAdDismissCallback(final String callbackId) {
        postToGame(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.onInterstitialAdDismissCallback('" + escapeJs(callbackId) + "')");
            }
        });
    }

    public static void onJinbiCallback(final int jinbiNumber, final long progressTime) {
        postToGame(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.onJinbiCallback(" + jinbiNumber + "," + progressTime + ")");
            }
        });
    }

    public static void setNetworkState(final boolean connected) {
        // Saved before posting so that a later initialization script reports this state as well.
        networkConnected = connected;
        postToGame(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.onNetworkStateChange(" + connected + ")");
            }
        });
    }

    public static void onRewardAdCallback(final boolean success, final String callbackId) {
        postToGame(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.onRewardAdCallback(" + success + ",'" + escapeJs(callbackId) + "')");
            }
        });
    }

    public static void onShareToWXCallback(final boolean success, final String callbackId) {
        postToGame(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.onShareToWXCallback(" + success + ",'" + escapeJs(callbackId) + "')");
            }
        });
    }

    public static void onSubscribeMessageCallback(final boolean success, final String openId, final int scene) {
        postToGame(new Runnable() {
            @Override
            public void run() {
                // The fourth argument is always the constant 0.
                CocosJavascriptJavaBridge.evalString("Global.onSubscribeMessageCallback(" + success + ",'" + escapeJs(openId) + "'," + scene + ",0)");
            }
        });
    }

    public static void openScene(final String sceneName) {
        postToGame(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.openScene('" + escapeJs(sceneName) + "')");
            }
        });
    }

    public static void openTestMode() {
        postToGame(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.openTestMode()");
            }
        });
    }

    public static void refresh() {
        postToGame(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.refresh()");
            }
        });
    }

    public static void setTestMode(boolean enabled) {
        // Only changes the flag that setCocosReady reads; unlike openTestMode, it sends nothing to
        // the engine.
        testMode = enabled;
    }

    /**
     * Wakes every waiting script task, even when ready is false; the tasks then wait again.
     */
    public static void setCocosReady(boolean ready) {
        synchronized (scriptQueue) {
            // Written under the same monitor that waiting tasks hold while they check it, so a
            // task cannot miss this change between its check and its wait.
            cocosReady = ready;
            // In test mode, re-run initialization when no init task is pending
            if (isTestMode() && scriptQueue.getTask(initTaskKey) == null) {
                initSuccess(versionCode, versionName, userAgent);
            }
            // Wakes all waiting tasks; each rechecks cocosReady and either runs its script or
            // waits again.
            scriptQueue.notifyAll();
        }
    }
}
