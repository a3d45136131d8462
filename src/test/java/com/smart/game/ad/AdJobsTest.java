/*
 * Drives each ad job through the game's JavaScript bridge on a started game activity. Results are
 * checked through the scripts the engine is given, the views left in the layouts, the shown
 * dialogs, toasts and log lines. Before each test, the sample config is parsed straight into
 * AdConfigManager, so tests using the sample ids need no server. Only the first test runs a local
 * server, to check the config fetch, the report upload and the saved config on a restart. Timed ad
 * behaviour is stepped by idling the main looper for set spans, while awaitScripts polls wall
 * time.
 */
package com.smart.game.ad;

import static com.smart.game.GameTestSupport.awaitScripts;
import static com.smart.game.GameTestSupport.idle;
import static com.smart.game.GameTestSupport.scripts;
import static com.smart.game.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.game.cocos2dx.AppActivity;
import com.smart.game.cocos2dx.ProgressView;
import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;
import com.smart.game.jijia.games.tianpinxiaoxiaole.vivo.R;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.util.device.UrlConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONArray;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import adserver.AdServerStub;

/**
 * The ad jobs, each called by the game through JavaScriptToJavaBridge, with the sample config
 * (A610 splash, A611 interstitial, A612 banner, A613 reward, A614 feed) and the vivo stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    /**
     * The sample config is parsed first, so its ids have config before the activity starts. Then
     * onLoadStart reports that loading began, as the engine would.
     */
    @Before
    public void start() throws Exception {
        AdConfigManager.parse(AdServerStub.readSampleConfig());
        controller = startGame(true);
        activity = controller.get();
        JavaScriptToJavaBridge.onLoadStart();
        idle();
    }

    @Test
    public void startFetchesTheServersConfigAgainEachRefreshWithTheReportsAndARestartWithoutTheServerHasTheSavedOne() throws Exception {
        // The server serves the sample config with one position renamed, so "fetched" in the
        // splash config can only have come from the server.
        AdServerStub server = new AdServerStub(AdServerStub.readSampleConfig().replace("sample-splash-position", "fetched"));
        server.start(0);
        // Port 0 lets the system pick a free port, and both URL fields are then pointed at it.
        UrlConstants.RELEASE_URL = UrlConstants.TEST_URL = "http://localhost:" + server.getPort();
        try {
            // Clearing the map makes splashPosition return null until the fetched config lands, so
            // the loop below waits on the fetch itself.
            AdConfigManager.getAdConfigMap().clear();
            // A second start within this test, now with the server in place. Its banner layout is
            // kept for the close click below.
            ViewGroup bannerLayout = startGame(true).get().findViewById(R.id.banner_layout);
            long end = System.currentTimeMillis() + 5000;
            // Polls for up to 5 s of wall time, idling the looper each round. It ends as soon as
            // any A610 config appears.
            while (splashPosition() == null && System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(20);
            }
            assertEquals("fetched", splashPosition());

            JavaScriptToJavaBridge.onLoadStart();
            // Report events timed before this mark belong to earlier activity and are ignored
            // below.
            long mark = System.currentTimeMillis();
            // One banner close and one earned reward follow: the two events whose reports must
            // reach the server.
            JavaScriptToJavaBridge.showBannerAd("cfg-banner", "A612", 720, 150, false, 60, true);
            idle();
            bannerLayout.findViewWithTag("vivo_ad_close").performClick();
            JavaScriptToJavaBridge.showRewardAd("cfg-reward", "reward", "A613");
            idle();
            // Lets 5 s of timed work on the main looper run, so the reward video plays to its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            awaitScripts("Global.onBannerAdDismissCallback('cfg-banner')", "Global.onRewardAdCallback(true,'cfg-reward')");
            // Advancing the looper by one refresh interval lets the next refresh run, which is
            // expected to fetch again and upload the reports.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdConfigManager.refreshInterval));
            Set<String> events = new HashSet<>();
            end = System.currentTimeMillis() + 5000;
            // Each upload is parsed as a JSON array of objects with "time" and "event" fields.
            // Polling goes on until an "ad_event" and a "reward" timed after the mark have both
            // turned up, or 5 s pass.
            while (!events.containsAll(Arrays.asList("ad_event", "reward")) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                for (String upload : server.getUploads()) {
                    JSONArray array = new JSONArray(upload);
                    for (int i = 0; i < array.length(); i++) {
                        if (array.getJSONObject(i).getLong("time") >= mark) {
                            events.add(array.getJSONObject(i).getString("event"));
                        }
                    }
                }
            }
            // The event set is the failure message, so a failure shows which events did arrive.
            assertTrue(events.toString(), events.containsAll(Arrays.asList("ad_event", "reward")));
        } finally {
            server.stop();
        }
        // With the server stopped and the map emptied, a start that taps no agreement dialog must
        // still end up with "fetched", restored from the saved config.
        AdConfigManager.getAdConfigMap().clear();
        startGame(false);
        assertEquals("fetched", splashPosition());
    }

    @Test
    public void splashShowsMovesItsBarAndGoesWhenSkippedOnceLoadingEnded() throws Exception {
        // The splash view is located by its skip control's tag inside splash_container.
        JavaScriptToJavaBridge.showSplashAd("onAuthSuccess", "A610");
        idle();
        ViewGroup container = activity.findViewById(R.id.splash_container);
        View skip = container.findViewWithTag("vivo_ad_skip");
        assertNotNull(skip);

        // 3 of 4 loaded: 3 / 4 = 0.75. It appears as 75% in the load message and as 0.75 in the
        // bar's private progress field, which is read by reflection.
        JavaScriptToJavaBridge.onLoading(3, 4);
        idle();
        assertEquals("资源加载中 75%", ((TextView) activity.findViewById(R.id.load_message)).getText().toString());
        View bar = activity.findViewById(R.id.load_progressbar);
        assertEquals(0.75f, field(bar, "progress").getFloat(bar), 0.001f);

        // Ending the load alone leaves the splash up, with no initChannelSdks log yet. Only the
        // skip click removes the container and logs it.
        JavaScriptToJavaBridge.onLoadEnd();
        idle();
        assertNotNull(activity.findViewById(R.id.splash_container));
        assertFalse(logged("ChannelsHelper", "initChannelSdks"));

        skip.performClick();
        idle();
        assertNull(activity.findViewById(R.id.splash_container));
        assertTrue(logged("ChannelsHelper", "initChannelSdks"));

        // An error (no config for the id) ends it as well.
        JavaScriptToJavaBridge.showSplashAd("error", "A999");
        idle();
        assertNull(activity.findViewById(R.id.splash_container));
    }

    @Test
    public void hotStartMoreThanThirtySecondsAfterAPauseShowsTheSplashUntilItsTimeIsOver() throws Exception {
        // The first pause and new intent come right after each other, so the gap is far under 30 s
        // and no splash shows.
        JavaScriptToJavaBridge.onLoadEnd();
        idle();
        controller.pause();
        controller.newIntent(new Intent());
        idle();
        assertNull(activity.findViewById(R.id.splash_container));

        // The pause is on the wall clock, which the looper's clock does not move: move the pause back.
        controller.pause();
        Object gameManager = field(activity, "gameManager").get(activity);
        // Subtracting 31000 ms puts the pause 31 s back, just past the 30 s gap the test name
        // gives.
        field(gameManager, "lastPauseTime").setLong(gameManager, System.currentTimeMillis() - 31000);
        controller.newIntent(new Intent());
        idle();
        ViewGroup container = activity.findViewById(R.id.splash_container);
        // On this hot start the splash container holds exactly one child.
        assertEquals(1, container.getChildCount());

        // After 5 s on the looper clock, the splash's time is over. The container leaves the
        // activity and is emptied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNull(activity.findViewById(R.id.splash_container));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void rewardGivesTrueOnceEarnedAndFalseWithTheToastOnFailure() throws Exception {
        // The loading view is checked to be up while a reward ad loads and down after each
        // outcome.
        ProgressView loading = ProgressView.getInstance(activity);
        JavaScriptToJavaBridge.prepareRewardAd("reward", "reward", "A613");
        idle();
        JavaScriptToJavaBridge.showRewardAd("cb1", "reward", "A613");
        idle();
        // Right after the show, before the ad has played, the loading view is up.
        assertTrue(loading.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // After 5 s of looper time the video has ended, and the earned reward reports true for
        // cb1.
        awaitScripts("Global.onRewardAdCallback(true,'cb1')");
        assertFalse(loading.isShowing());

        // A999 has no config in the sample, so the show fails. It reports false for cb2, raises
        // the toast checked below and hides the loading view.
        JavaScriptToJavaBridge.showRewardAd("cb2", "reward", "A999");
        awaitScripts("Global.onRewardAdCallback(false,'cb2')");
        assertEquals("网络连接失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShowing());

        // A second show while the first ad is still up: the first ad's close is not the second's outcome.
        JavaScriptToJavaBridge.showRewardAd("cb5", "reward", "A613");
        idle();
        JavaScriptToJavaBridge.showRewardAd("cb6", "reward", "A613");
        idle();
        // The second-to-last shown dialog belongs to cb5. Closing it must not settle cb6, which
        // still gets true once its own video runs.
        ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2).getWindow().getDecorView()
                .findViewWithTag("vivo_ad_close").performClick();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        awaitScripts("Global.onRewardAdCallback(true,'cb6')");
        assertFalse(scripts().contains("Global.onRewardAdCallback(false,'cb6')"));
    }

    @Test
    public void aPreparedRewardVideoIsShownForTheNextShowEvenOneMadeBeforeItIsCachedWithOneClose() {
        // Separate lists per listener keep the load callbacks apart from the show callbacks.
        List<String> prepared = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        // Calls JJAdManager directly instead of going through the bridge, so each listener
        // callback can be seen.
        JJAdManager.getInstance().loadRewardAd(activity, "scene", "A613", rewardListener(prepared));
        idle();
        JJAdManager.getInstance().showRewardAd(activity, "scene", "A613", rewardListener(shown));
        // The ad is already loaded, so the show puts its dialog up at once, before any idle.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("vivo_ad_close").performClick();
        idle();
        // The load listener receives only "loaded". The show listener receives the whole playback,
        // ending with a single "closed".
        assertEquals(Arrays.asList("loaded"), prepared);
        assertEquals(Arrays.asList("showed", "videoComplete", "rewarded", "closed"), shown);

        // Second round: the show follows the load with no idle between them, so the ad is not
        // cached yet. The show listener then also receives "loaded", and still only one "closed".
        List<String> early = new ArrayList<>();
        JJAdManager.getInstance().loadRewardAd(activity, "scene", "A613", rewardListener(prepared));
        JJAdManager.getInstance().showRewardAd(activity, "scene", "A613", rewardListener(early));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(Arrays.asList("loaded", "showed", "videoComplete", "rewarded", "closed"), early);
    }

    @Test
    public void interstitialReportsItsShowThenItsCloseAndFalseOnFailure() throws Exception {
        // Prepare and show go out back to back, and awaitScripts waits for the show's true result.
        JavaScriptToJavaBridge.prepareInterstitialAd("inter", "A611", 600, 900);
        JavaScriptToJavaBridge.showInterstitialAd("cb3", "A611", 600, 900);
        awaitScripts("Global.onInterstitialAdCallback(true,'cb3')");
        // Closing the interstitial's dialog must report a dismiss under cb3, the show's callback
        // id.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("vivo_ad_close").performClick();
        awaitScripts("Global.onInterstitialAdDismissCallback('cb3')");

        // A999 has no config, so this show reports false.
        JavaScriptToJavaBridge.showInterstitialAd("cb4", "A999", 600, 900);
        awaitScripts("Global.onInterstitialAdCallback(false,'cb4')");
    }

    @Test
    public void bannerShowsClosesOnEitherControlAndHides() throws Exception {
        ViewGroup bannerLayout = activity.findViewById(R.id.banner_layout);
        // With the fifth argument true, the game's own close control, tagged banner_ad_close, sits
        // beside the ad's own close. With false, only the ad's own close is present, as the
        // banner2 check shows.
        JavaScriptToJavaBridge.showBannerAd("banner1", "A612", 720, 150, true, 60, true);
        idle();
        assertNotNull(bannerLayout.findViewWithTag("vivo_ad_close"));
        // Clicking the game's close empties the layout at once, with no idle, and the dismiss
        // callback follows.
        bannerLayout.findViewWithTag("banner_ad_close").performClick();
        assertEquals(0, bannerLayout.getChildCount());
        awaitScripts("Global.onBannerAdDismissCallback('banner1')");

        // Prepared under one scene, shown under another: the ad's own close names the shown one.
        JavaScriptToJavaBridge.prepareBannerAd("b-prep", "A612", 720, 150, true);
        idle();
        JavaScriptToJavaBridge.showBannerAd("banner2", "A612", 720, 150, false, 60, true);
        idle();
        assertNull(bannerLayout.findViewWithTag("banner_ad_close"));
        bannerLayout.findViewWithTag("vivo_ad_close").performClick();
        assertEquals(0, bannerLayout.getChildCount());
        awaitScripts("Global.onBannerAdDismissCallback('banner2')");
        // The dismiss names the shown banner2 and never the prepared b-prep.
        assertFalse(scripts().contains("Global.onBannerAdDismissCallback('b-prep')"));

        JavaScriptToJavaBridge.showBannerAd("banner3", "A612", 720, 150, true, 60, true);
        idle();
        assertEquals(1, bannerLayout.getChildCount());
        // hideBannerAd empties the layout without any close click.
        JavaScriptToJavaBridge.hideBannerAd();
        idle();
        assertEquals(0, bannerLayout.getChildCount());
    }

    @Test
    public void feedShowsClosesOnEitherControlAndHides() throws Exception {
        ViewGroup bannerLayout = activity.findViewById(R.id.banner_layout);
        // Feed repeats the banner checks, with feed_ad_close as the game's close control. Here the
        // prepare comes first, and the dismiss must name feed1, not f-prep.
        JavaScriptToJavaBridge.prepareFeedAd("f-prep", "A614", 720, 400, false);
        idle();
        JavaScriptToJavaBridge.showFeedAd("feed1", "A614", 720, 400, true, 60, true);
        idle();
        assertNotNull(bannerLayout.findViewWithTag("vivo_ad_close"));
        bannerLayout.findViewWithTag("feed_ad_close").performClick();
        assertEquals(0, bannerLayout.getChildCount());
        awaitScripts("Global.onBannerAdDismissCallback('feed1')");
        assertFalse(scripts().contains("Global.onBannerAdDismissCallback('f-prep')"));

        JavaScriptToJavaBridge.showFeedAd("feed2", "A614", 720, 400, false, 60, true);
        idle();
        bannerLayout.findViewWithTag("vivo_ad_close").performClick();
        assertEquals(0, bannerLayout.getChildCount());
        awaitScripts("Global.onBannerAdDismissCallback('feed2')");

        JavaScriptToJavaBridge.showFeedAd("feed3", "A614", 720, 400, true, 60, true);
        idle();
        assertEquals(1, bannerLayout.getChildCount());
        // hideFeedAd clears the same banner_layout that holds feeds.
        JavaScriptToJavaBridge.hideFeedAd();
        idle();
        assertEquals(0, bannerLayout.getChildCount());
    }

    @Test
    public void pauseResumeAndDestroyReachTheLoadersOfEveryIdUsed() {
        ViewGroup bannerLayout = activity.findViewById(R.id.banner_layout);
        // Banner and feed both go into banner_layout, so two children are expected. A999 has no
        // config and adds nothing.
        JavaScriptToJavaBridge.showBannerAd("banner", "A612", 720, 150, false, 0, false);
        JavaScriptToJavaBridge.showFeedAd("feed", "A614", 720, 400, false, 0, false);
        JavaScriptToJavaBridge.showInterstitialAd("inter", "A611", 600, 900);
        JavaScriptToJavaBridge.prepareBannerAd("none", "A999", 720, 150, false);
        idle();
        assertEquals(2, bannerLayout.getChildCount());

        // One pass through pause, resume, pause, stop and destroy must reach the loaders of A612,
        // A614 and A611, seen in the ad manager's log lines. It must also leave no ad view in the
        // layout.
        controller.pause().resume().pause().stop().destroy();
        for (String id : new String[]{"A612", "A614", "A611"}) {
            for (String event : new String[]{"onPause", "onResume", "onDestroy"}) {
                assertTrue(event + " " + id, logged("VivoAdManager", event + " adId= " + id));
            }
        }
        assertTrue(logged("c", "onResume ->") && logged("d", "onPause ->"));
        assertNull(bannerLayout.findViewWithTag("vivo_ad_close"));
    }

    /**
     * Records each callback the tests care about as a short word, in call order. Clicks, downloads
     * and installs are ignored.
     */
    private static JJAdManager.LoadRewardListener rewardListener(final List<String> events) {
        return new JJAdManager.LoadRewardListener() {
            @Override
            public void onLoaded() {
                events.add("loaded");
            }

            @Override
            public void onError(String message) {
                events.add("error");
            }

            @Override
            public void onRewarded() {
                events.add("rewarded");
            }

            @Override
            public void onShowed() {
                events.add("showed");
            }

            @Override
            public void onClicked() {
            }

            @Override
            public void onClosed() {
                events.add("closed");
            }

            @Override
            public void onDownloadStarted(String url) {
            }

            @Override
            public void onDownloadFinished(String url, String path) {
            }

            @Override
            public void onInstalled(String packageName, String appName) {
            }

            @Override
            public void onVideoComplete() {
                events.add("videoComplete");
            }
        };
    }

    /**
     * Returns the partner position id of the first A610 config, or null while no A610 config is
     * present. The tests use it to tell which config is loaded.
     */
    private static String splashPosition() {
        List<AdConfigData> configs = AdConfigManager.getAdConfigMap().get("A610");
        return configs == null ? null : configs.get(0).partnerPosId;
    }

    /**
     * True when any log line under the tag starts with the prefix.
     */
    private static boolean logged(String tag, String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads a private field by reflection. getDeclaredField searches only the object's own class,
     * not its superclasses.
     */
    private static Field field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
