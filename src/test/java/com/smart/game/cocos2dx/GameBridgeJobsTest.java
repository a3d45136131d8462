/*
 * Runs each job the game can call through JavaScriptToJavaBridge against a started AppActivity
 * under Robolectric, and checks what it leaves behind: permission requests, window flags, toasts,
 * log lines, started intents, views and scripts sent back to the game. Each test gets its own game
 * from startGame(true), and onLoadStart is called before the test body runs. Effects are read from
 * Robolectric shadows and the log. Scripts sent back to the game are checked through awaitScripts.
 */
package com.smart.game.cocos2dx;

import static com.smart.game.GameTestSupport.awaitScripts;
import static com.smart.game.GameTestSupport.idle;
import static com.smart.game.GameTestSupport.startGame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;
import com.smart.game.jijia.games.tianpinxiaoxiaole.vivo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The shell's jobs, each called by the game through JavaScriptToJavaBridge.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeJobsTest {
    /**
     * Kept as well as the activity so that a test can drive the lifecycle, as the connectivity
     * test does with pause and resume.
     */
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        controller = startGame(true);
        activity = controller.get();
        JavaScriptToJavaBridge.onLoadStart();
        idle();
    }

    @Test
    public void checkPermissionRequestsOnlyTheNamesNotYetGranted() {
        // With READ_EXTERNAL_STORAGE granted, the call without a list must request exactly
        // WRITE_EXTERNAL_STORAGE, so a granted name is dropped from the request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        JavaScriptToJavaBridge.checkPermission(true);
        idle();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // The list is one comma-separated string; of CAMERA and READ_EXTERNAL_STORAGE, only CAMERA
        // is still ungranted, so the request must hold just that name.
        JavaScriptToJavaBridge.checkPermission(true, Manifest.permission.CAMERA + "," + Manifest.permission.READ_EXTERNAL_STORAGE);
        idle();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void checkPermissionWithAnEmptyListOrAllGrantedRequestsNothing() {
        // An empty list string must start no permission request at all.
        JavaScriptToJavaBridge.checkPermission(true, "");
        idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the first argument false and the only named permission already granted, nothing is
        // requested either.
        JavaScriptToJavaBridge.checkPermission(false, Manifest.permission.CAMERA);
        idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void setKeepScreenOnSetsAndClearsTheWindowFlag() {
        JavaScriptToJavaBridge.setKeepScreenOn(true);
        idle();
        // The flag is tested by masking the window attributes, so other flags set on the window do
        // not affect the result.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        JavaScriptToJavaBridge.setKeepScreenOn(false);
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void showToastShowsTheText() {
        JavaScriptToJavaBridge.showToast("你好");
        idle();
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventsReachTheAnalyticsWithTheirValues() {
        // The four reporting calls take zero, one, a JSON map or a label plus a number; each must
        // appear as its own message under the "EventReporter" log tag.
        JavaScriptToJavaBridge.onEvent("level_start");
        JavaScriptToJavaBridge.onEvent("level_end", "12");
        JavaScriptToJavaBridge.onEventMap("buy", "{\"item\":\"bomb\"}");
        JavaScriptToJavaBridge.onEventValue("score", "level_3", 950);
        idle();
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventReporter")) {
            events.add(item.msg);
        }
        // The whole list is the failure message here, so a missing event shows what was logged
        // instead.
        assertTrue(events.toString(), events.contains("onEvent level_start"));
        assertTrue(events.contains("logEvent level_end 12"));
        assertTrue(events.contains("logEventPair buy {\"item\":\"bomb\"}"));
        assertTrue(events.contains("logEventValue score level_3 950"));
    }

    @Test
    public void shareOpensTheSystemChooserWithTheText() {
        JavaScriptToJavaBridge.share("来玩消消乐");
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and the shared text
        // travels in EXTRA_TEXT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("来玩消消乐", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void logoutShowsTheLoginPanelAndTellsTheGame() throws Exception {
        ViewGroup loginLayout = activity.findViewById(R.id.login_layout);
        JavaScriptToJavaBridge.logout();
        idle();
        // Logout adds one view to login_layout and sends Global.logout() to the game; clicking
        // that view must remove it again.
        assertEquals(1, loginLayout.getChildCount());
        awaitScripts("Global.logout()");

        loginLayout.getChildAt(0).performClick();
        assertEquals(0, loginLayout.getChildCount());
    }

    @Test
    public void finishRunsTheChannelExitAndFinishes() {
        JavaScriptToJavaBridge.finish();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void praiseAndLeisureSubjectOpenTheirPages() {
        ShadowActivity shadow = shadowOf(activity);
        JavaScriptToJavaBridge.goFiveStarHighPraise();
        Intent praise = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, praise.getAction());
        // The rating page is a market link built from the activity's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(), praise.getDataString());

        JavaScriptToJavaBridge.jumpLeisureSubject();
        Intent leisure = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, leisure.getAction());
        // Only the market scheme is checked for the leisure page, not its full address.
        assertEquals("market", leisure.getData().getScheme());
    }

    @Test
    public void backKeyDismissesTheLoadingViewElseGoesToTheGame() throws Exception {
        // The game layout is the first child of the content view, and its first child is where the
        // progress view is shown.
        ViewGroup gameLayout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ProgressView.getInstance(activity).show((ViewGroup) gameLayout.getChildAt(0));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only hides the progress view and reports the key as handled.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(ProgressView.getInstance(activity).isShowing());

        // With nothing left to dismiss, the second press is still handled and reaches the game as
        // Global.onBackPressd().
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        awaitScripts("Global.onBackPressd()");
    }

    @Test
    public void connectivityChangesReachTheGameAndResumingOfflineWarns() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is read as offline, so the broadcast must send false to the game.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        awaitScripts("Global.onNetworkStateChange(false)");

        // Pausing and resuming while offline must show the network warning toast.
        controller.pause().resume();
        idle();
        assertEquals("网络不可用，请检查网络设置。", ShadowToast.getTextOfLatestToast());
    }
}
