package com.smart.game.cocos2dx;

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

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smart.game.cocos2dx.bridge.CocosBridgeScripts;
import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;
import com.smart.game.cocos2dx.view.OnlineGoldCoin;
import com.smart.game.hulumanor.wxapi.WeChatPlayer;
import com.smart.game.jijia.games.tianpinxiaoxiaole.vivo.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Consumer;

/**
 * The browser the game opens (startBrowser, startBrowserShowJinbi) and its page's JavaScript interface
 * smart_game, called from another thread as the WebView calls it; WeChatPlayer plays WeChat for the page.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    private AppActivity game;
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity browser;
    private WebView webView;
    private WeChatPlayer weChat;

    @Before
    public void start() throws Exception {
        weChat = new WeChatPlayer();
        game = startGame(true).get();
        JavaScriptToJavaBridge.onLoadStart();
        idle();
    }

    @Test
    public void startBrowserLoadsTheDecodedUrlAndShowsTitleAndProgress() {
        open("https%3A%2F%2Fexample.com%2Fgame%3Fa%3D1%26b%3D%E4%BD%A0");
        assertEquals("https://example.com/game?a=1&b=你", shadowOf(webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "活动");
        assertEquals("活动", ((TextView) browser.findViewById(R.id.title_view)).getText().toString());
        ProgressBar progress = browser.findViewById(R.id.webview_progress_bar);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    @Test
    public void backButtonAndBackKeyGoBackInThePageElseClose() {
        open("https://example.com/");
        shadowOf(webView).setCanGoBack(true);
        browser.findViewById(R.id.btn_back).performClick();
        pressBackKey();
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        assertFalse(browser.isFinishing());

        shadowOf(webView).setCanGoBack(false);
        pressBackKey();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aLoadErrorShowsTheErrorPageWhichReloadsOnlineOrWarnsOffline() {
        open("https://example.com/");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://example.com/");
        View errorPage = ((ViewGroup) webView.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, errorPage.getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) browser.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        errorPage.performClick();
        assertEquals("请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        assertEquals(View.VISIBLE, errorPage.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        errorPage.performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(View.GONE, errorPage.getVisibility());
        // a later error shows the page again
        client.onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "timeout", "https://example.com/");
        assertEquals(View.VISIBLE, errorPage.getVisibility());
    }

    @Test
    public void webLinksStayInThePageOthersOpenTheirApp() {
        open("https://example.com/");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/next"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://user:password@example.com/"));
        // a mailto address holds an "@" too, yet is no web link
        for (String link : new String[] {"tel:10086", "sms:10086", "mailto:someone@example.com", "geo:0,0?q=beijing"}) {
            assertTrue(link, client.shouldOverrideUrlLoading(webView, link));
            Intent view = shadowOf(browser).getNextStartedActivity();
            assertNotNull(link + " opens with ACTION_VIEW", view);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link, view.getDataString());
        }

        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://dl/business"));
        assertNull("no app handles it", shadowOf(browser).getNextStartedActivity());
        ComponentName handler = new ComponentName("com.example.handler", "com.example.handler.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("weixin");
        shadowOf(browser.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(browser.getPackageManager()).addIntentFilterForActivity(handler, filter);
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://dl/business"));
        assertEquals("weixin://dl/business", shadowOf(browser).getNextStartedActivity().getDataString());
        // an intent link opens what handles its data, not the component it names
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://dl/business#Intent;scheme=weixin;component=com.example.handler/.Main;end"));
        Intent opened = shadowOf(browser).getNextStartedActivity();
        assertEquals("weixin://dl/business", opened.getDataString());
        assertNull(opened.getComponent());
    }

    @Test
    public void pageScriptsReachTheGame() throws Exception {
        open("https://example.com/");
        fromPage(page -> page.callCocosGameMethod("Global.addCoins(5)"));
        fromPage(page -> page.refreshCocosGame());
        awaitScripts("Global.addCoins(5)", "Global.refresh()");
        // a followed link to another site: its script does not reach the game; the game's site again does
        webView.loadUrl("https://other.example.org/");
        fromPage(page -> page.callCocosGameMethod("Global.addCoins(6)"));
        webView.loadUrl("https://example.com/next");
        fromPage(page -> page.callCocosGameMethod("Global.addCoins(7)"));
        awaitScripts("Global.addCoins(7)");
        assertFalse(scripts().contains("Global.addCoins(6)"));
    }

    @Test
    public void pageRecoloursTheBarTitleAndBackButton() throws Exception {
        open("https://example.com/");
        View bar = browser.findViewById(R.id.actionbar_layout);
        TextView title = browser.findViewById(R.id.title_view);
        View back = browser.findViewById(R.id.btn_back);
        fromPage(page -> page.setActionBarColor(0xFF123456, Color.YELLOW));
        assertEquals(0xFF123456, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(Color.YELLOW, title.getCurrentTextColor());
        assertEquals(Color.YELLOW, back.getBackgroundTintList().getDefaultColor());

        fromPage(page -> page.clearActionBarColor());
        assertEquals(Color.WHITE, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(Color.BLACK, title.getCurrentTextColor());
        assertEquals(Color.BLACK, back.getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void pageSwitchesTheStatusBarIcons() throws Exception {
        open("https://example.com/");
        View decor = browser.getWindow().getDecorView();
        fromPage(page -> page.setStatusBarIconColor(true));
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        fromPage(page -> page.setStatusBarIconColor(false));
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void pageFinishClosesThePage() throws Exception {
        open("https://example.com/");
        fromPage(page -> page.finish());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void pageSharesReachWeChatAndAFailureTellsThePage() throws Exception {
        weChat.install();
        open("https://example.com/");
        fromPage(page -> page.shareWebPageToWX("log-1", "标题", "描述", "https://example.com/s"));
        SendMessageToWX.Req request = weChat.takeShare();
        assertEquals("https://example.com/s", ((WXWebpageObject) request.message.mediaObject).webpageUrl);
        assertEquals("标题", request.message.title);
        assertEquals("描述", request.message.description);
        assertNotNull(request.message.thumbData);
        weChat.answer(shareAnswer(BaseResp.ErrCode.ERR_SENT_FAILED));
        assertEquals("javascript:onShareFail('log-1')", shadowOf(webView).getLastLoadedUrl());

        fromPage(page -> page.shareMiniProgramToWX("log-2", "标题", "描述", "gh_0123456789ab", "pages/a", "https://example.com/f"));
        request = weChat.takeShare();
        WXMiniProgramObject miniProgram = (WXMiniProgramObject) request.message.mediaObject;
        assertEquals("gh_0123456789ab@app", miniProgram.userName);
        assertEquals("pages/a.html", miniProgram.path);
        assertEquals("https://example.com/f", miniProgram.webpageUrl);
        assertEquals("标题", request.message.title);
        assertEquals("描述", request.message.description);
        assertNotNull(request.message.thumbData);
        weChat.answer(shareAnswer(BaseResp.ErrCode.ERR_OK));
        assertEquals("a success is not a failure", "javascript:onShareFail('log-1')", shadowOf(webView).getLastLoadedUrl());
        fromPage(page -> page.shareMiniProgramToWX("log-3", "标题", "描述", "gh_0123456789ab", "pages/a", "https://example.com/f"));
        weChat.takeShare();
        weChat.answer(shareAnswer(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("javascript:onShareFail('log-3')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageSubscribeAnswersThePage() throws Exception {
        weChat.install();
        open("https://example.com/");
        String template = browser.getString(R.string.wechat_subscribe_template_id);
        fromPage(page -> page.subscribeMessageForWeixin(7));
        assertTrue(weChat.takeSubscribe().contains(", 7, " + template));
        weChat.answerSubscribe("openid=open-1&template_id=" + template + "&scene=7&action=confirm");
        assertEquals("javascript:onSubscribeMessageCallback(true,'open-1',7)", shadowOf(webView).getLastLoadedUrl());

        fromPage(page -> page.subscribeMessageForWeixin(3));
        weChat.takeSubscribe();
        weChat.answerSubscribe("openid=open-1&template_id=" + template + "&scene=3&action=cancel");
        assertEquals("javascript:onSubscribeMessageCallback(false,'',3)", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void coinsCollectEachCycleUpToTheMaximumThenHide() throws Exception {
        OnlineGoldCoin coins = openWithCoins(1000, 3000, 5, 10);
        assertEquals(View.VISIBLE, coins.getVisibility());
        idleFor(1900);
        assertEquals(0, coins.getCurrentJinbiNumber());
        idleFor(200);
        assertEquals("the first cycle starts 1000 ms in", 5, coins.getCurrentJinbiNumber());
        assertEquals(View.VISIBLE, coins.getVisibility());
        idleFor(3000);
        assertEquals(10, coins.getCurrentJinbiNumber());
        assertEquals(View.GONE, coins.getVisibility());
        browser.finish();
        awaitScripts("Global.onJinbiCallback(10,0)");

        // collecting again on the same view counts each sweep once
        coins = openWithCoins(0, 1000, 5, 20);
        coins.startCollect(0, 1000, 5, 20);
        idleFor(1100);
        assertEquals(5, coins.getCurrentJinbiNumber());
    }

    @Test
    public void coinsStayAtTheMaximumAfterATouchOrAReturn() throws Exception {
        OnlineGoldCoin coins = openWithCoins(0, 1000, 5, 10);
        idleFor(2100);
        assertEquals(10, coins.getCurrentJinbiNumber());
        touch();
        idleFor(2100);
        controller.pause().resume();
        idleFor(2100);
        assertEquals(10, coins.getCurrentJinbiNumber());
        assertEquals(View.GONE, coins.getVisibility());
    }

    @Test
    public void theSweepPausesWithoutATouchAndClosingReportsCoinsAndProgress() throws Exception {
        OnlineGoldCoin coins = openWithCoins(500, 20000, 5, 10);
        idleFor(12000);
        long paused = coins.getCurrentProgressTime();
        assertTrue("paused 8 s after the last touch: " + paused, paused >= 8400 && paused <= 8500);
        touch();
        idleFor(2000);
        browser.finish();
        awaitScripts("Global.onJinbiCallback(0,");
        String callback = scripts().get(scripts().size() - 1);
        long progress = Long.parseLong(callback.substring(callback.indexOf(',') + 1, callback.length() - 1));
        assertTrue(callback, progress >= paused + 1900 && progress <= paused + 2000);
    }

    @Test
    public void coinsNeedAPositiveCycleCountAndMaximum() throws Exception {
        int[][] plain = {{0, 5, 10}, {3000, 0, 10}, {3000, 5, 0}};
        for (int[] values : plain) {
            JavaScriptToJavaBridge.startBrowserShowJinbi("https://example.com/coins", 0, values[0], values[1], values[2]);
            assertEquals(View.GONE, started().findViewById(R.id.online_gold_view).getVisibility());
            browser.finish();
        }
        CocosBridgeScripts.evalScript("marker()");
        awaitScripts("marker()");
        assertFalse(scripts().toString(), scripts().toString().contains("onJinbiCallback"));
    }

    private void open(String url) {
        JavaScriptToJavaBridge.startBrowser(url);
        started();
    }

    private OnlineGoldCoin openWithCoins(int startTime, int cycleTime, int perCoins, int maxCoins) {
        JavaScriptToJavaBridge.startBrowserShowJinbi("https://example.com/coins", startTime, cycleTime, perCoins, maxCoins);
        // animation frames follow the main looper's clock (idleFor), not all at once in idle(); and a device's
        // uptime is far from 0, which ValueAnimator would take for "no start time yet" after a seek
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        ShadowChoreographer.setPaused(true);
        return started().findViewById(R.id.online_gold_view);
    }

    /**
     * Builds the BrowserActivity the game started.
     */
    private BrowserActivity started() {
        idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        browser = controller.get();
        webView = browser.findViewById(R.id.webview);
        return browser;
    }

    /**
     * Calls the page's interface on another thread, as the WebView does, then lets the main thread run.
     */
    private void fromPage(Consumer<BrowserActivity.JavascriptBridge> call) throws InterruptedException {
        BrowserActivity.JavascriptBridge page = (BrowserActivity.JavascriptBridge) shadowOf(webView).getJavascriptInterface("smart_game");
        Thread thread = new Thread(() -> call.accept(page));
        thread.start();
        thread.join();
        idle();
    }

    private void pressBackKey() {
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void touch() {
        browser.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        browser.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Lets the main looper's clock run frame by frame (a paused Choreographer draws a frame only where the clock stops).
     */
    private static void idleFor(long millis) {
        for (long time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - time)));
        }
    }

    private static SendMessageToWX.Resp shareAnswer(int errCode) {
        SendMessageToWX.Resp response = new SendMessageToWX.Resp();
        response.errCode = errCode;
        return response;
    }
}
