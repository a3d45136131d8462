package com.smart.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.smart.game.cocos2dx.AppActivity;
import com.smart.game.cocos2dx.bridge.CocosBridgeScripts;
import com.smart.game.jijia.games.tianpinxiaoxiaole.vivo.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host's and the engine's part for the tests: starts the game, answers the agreement and
 * reads what the engine stand-in was given (the "CocosJS" log).
 */
public final class GameTestSupport {
    private GameTestSupport() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The engine of a fresh process: not ready yet (the script queue is static, as in the app).
     */
    public static void resetEngine() throws Exception {
        Field ready = CocosBridgeScripts.class.getDeclaredField("cocosReady");
        ready.setAccessible(true);
        ready.setBoolean(null, false);
    }

    /**
     * Starts the launcher; with agree set, taps "agree" in the agreement dialog of a first start.
     */
    public static ActivityController<AppActivity> startGame(boolean agree) throws Exception {
        resetEngine();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        if (agree) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.positiveTextView).performClick();
            idle();
        }
        return controller;
    }

    public static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CocosJS")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /**
     * Waits until the engine has been given scripts starting with these, in this order (others may come between).
     */
    public static void awaitScripts(String... expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (inOrder(scripts(), expected)) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("expected in order " + String.join(", ", expected) + " but got " + scripts(), inOrder(scripts(), expected));
    }

    private static boolean inOrder(List<String> scripts, String[] expected) {
        int next = 0;
        for (String script : scripts) {
            if (next < expected.length && script.startsWith(expected[next])) {
                next++;
            }
        }
        return next == expected.length;
    }
}
