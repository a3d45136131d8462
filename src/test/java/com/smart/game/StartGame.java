package com.smart.game;

import static com.smart.game.GameTestSupport.idle;

import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.util.device.UrlConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import adserver.AdServerStub;

/**
 * The program's start under Robolectric, its host here (mvn -B test -Dtest=StartGame): starts the
 * ad server stand-in with the sample config, starts the game as a new user who agrees, plays the
 * engine's part (onLoadStart, initCocosSuccess) and prints each script the engine is given.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        AdServerStub server = new AdServerStub(AdServerStub.readSampleConfig());
        server.start(0);
        UrlConstants.RELEASE_URL = UrlConstants.TEST_URL = "http://localhost:" + server.getPort();
        try {
            GameTestSupport.startGame(true);
            JavaScriptToJavaBridge.onLoadStart();
            JavaScriptToJavaBridge.initCocosSuccess();
            int printed = 0;
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                idle();
                List<String> scripts = GameTestSupport.scripts();
                for (; printed < scripts.size(); printed++) {
                    System.out.println("engine <- " + scripts.get(printed));
                }
                Thread.sleep(50);
            }
            System.out.println("ad config from the server: " + AdConfigManager.getAdConfigMap().keySet());
            System.out.println("report uploads taken by the server: " + server.getUploads().size());
        } finally {
            server.stop();
        }
    }
}
