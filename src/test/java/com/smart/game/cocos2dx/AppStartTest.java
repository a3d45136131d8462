package com.smart.game.cocos2dx;

import static com.smart.game.GameTestSupport.awaitScripts;
import static com.smart.game.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;
import com.smart.game.jijia.games.tianpinxiaoxiaole.vivo.R;
import com.smart.system.jjcommon.JJAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartAgreeInitsAndTellsTheGameOnceTheEngineIsReady() throws Exception {
        Activity activity = startGame(true).get();
        assertTrue(activity.getSharedPreferences("user_auth", 0).getBoolean("agreed", false));
        assertEquals("10086", JJAdManager.getInstance().mAppId);
        assertTrue(ShadowLog.getLogsForTag("MyUpgrade").get(0).msg.contains("channel=vivo"));

        JavaScriptToJavaBridge.onLoadStart();
        awaitScripts("Global.setAppVersionCode('1')", "Global.setAppVersionName('1.0.0')",
                "Global.setUserAgent(", "Global.onNetworkStateChange(true)", "Global.initSuccess()");
    }

    @Test
    public void declineFinishesTheActivity() throws Exception {
        Activity activity = startGame(false).get();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeTextView).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSharedPreferences("user_auth", 0).getBoolean("agreed", false));
    }

    @Test
    public void secondStartShowsNoDialog() throws Exception {
        startGame(true);
        int dialogs = ShadowDialog.getShownDialogs().size();
        startGame(false);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
