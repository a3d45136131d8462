/*
 * Checks how CocosBridgeScripts turns bridge calls into JavaScript for the engine. Calls made
 * before setCocosReady(true) are held and then sent in call order, and each string argument is
 * written as a single-quoted literal.
 */
package com.smart.game.cocos2dx.bridge;

import static com.smart.game.GameTestSupport.awaitScripts;
import static com.smart.game.GameTestSupport.resetEngine;
import static com.smart.game.GameTestSupport.scripts;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CocosBridgeScriptsTest {

    @Test
    public void scriptsSentBeforeTheEngineIsReadyAreHeldThenSentInOrder() throws Exception {
        resetEngine();
        CocosBridgeScripts.openScene("first");
        CocosBridgeScripts.evalScript("Global.second()");
        CocosBridgeScripts.onRewardAdCallback(true, "third");
        // A fixed wait gives a held script time to go out by mistake, so the assert that follows
        // means something.
        Thread.sleep(300);
        assertFalse(scripts().contains("Global.openScene('first')"));

        CocosBridgeScripts.setCocosReady(true);
        awaitScripts("Global.openScene('first')", "Global.second()", "Global.onRewardAdCallback(true,'third')");
    }

    @Test
    public void valuesAreEscapedForSingleQuotedJavaScript() throws Exception {
        CocosBridgeScripts.setCocosReady(true);
        CocosBridgeScripts.onAuthFromWXCallback(false, "it's", "a\\b\nc\rd");
        CocosBridgeScripts.openScene(null);
        // A quote becomes \', a backslash \\, a newline \n and a return \r; a null scene name is
        // written as the text null.
        awaitScripts("Global.onAuthFromWXCallback(false,'it\\'s','a\\\\b\\nc\\rd')", "Global.openScene('null')");
    }
}
