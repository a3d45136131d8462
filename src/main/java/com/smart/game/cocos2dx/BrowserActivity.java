/*
 * Hosts a WebView page opened by the game. onCreate reads the page address from the intent data,
 * attaches two client classes and a JavaScript bridge named "smart_game", then loads the page.
 * BrowserWebViewClient decides for each navigation whether the WebView loads it, another app opens
 * it, or it is dropped. Load errors show an error page, and tapping that page retries once the
 * network is up. JavascriptBridge methods arrive on a WebView thread and repost their work to the
 * main thread through TaskExecutor, where they restyle the action bar, close the activity, run
 * game scripts, or start WeChatApi subscribe and share flows. An optional gold-coin view, enabled
 * by the "show_jinbi_view" extra, follows lifecycle and touch events and reports its totals to the
 * game in finish().
 */
package com.smart.game.cocos2dx;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.game.cocos2dx.bridge.CocosBridgeScripts;
import com.smart.game.cocos2dx.view.OnlineGoldCoin;
import com.smart.game.hulumanor.wxapi.WeChatApi;
import com.smart.game.hulumanor.wxapi.WeChatSubscribeCallback;
import com.smart.game.jijia.games.tianpinxiaoxiaole.vivo.R;
import common.base.app.analytics.EventReporter;
import common.base.core.task.TaskExecutor;
import common.base.app.network.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowserActivity extends BaseGameActivity {

    /**
     * Decoded start address from the intent, or null when the intent carries no data, in which
     * case nothing is loaded. callCocosGameMethod also uses it as the reference origin for the
     * page currently shown.
     */
    private String url=null;

    /**
     * Package-private so the share callbacks in this package can load javascript: URLs into it.
     */
    WebView webView;

    private ProgressBar progressBar;

    private TextView titleView;

    private BrowserChromeClient chromeClient;

    private BrowserWebViewClient webViewClient;

    private View errorPageView;

    /**
     * True while the error page is visible. It stops showErrorPage from reapplying itself and lets
     * retryLoad act at all. retryLoad and onBackPressed clear it.
     */
    private boolean errorShown = false;

    private View backButton;

    private View actionBarLayout;

    private OnlineGoldCoin goldCoinView;

    /**
     * Read once from the intent in initGoldCoinView. Every later goldCoinView call in this class
     * checks it first.
     */
    private boolean showJinbiView;

    /**
     * The null check is needed because the error page is inflated lazily on the first error.
     * Turning clickability off undoes what showErrorPage set.
     */
    private void hideErrorPage() {
        if (errorPageView != null) {
            errorPageView.setVisibility(View.GONE);
            errorPageView.setClickable(false);
        }
    }

    /**
     * The view is looked up even when the feature is off, so goldCoinView is never null after
     * onCreate. Missing timing and count extras default to 0.
     */
    private void initGoldCoinView() {
        goldCoinView = findViewById(R.id.online_gold_view);
        showJinbiView = getIntent().getBooleanExtra("show_jinbi_view", false);
        if (showJinbiView) {
            int startTime = getIntent().getIntExtra("start_time", 0);
            int cycleTime = getIntent().getIntExtra("cycle_time", 0);
            int perJinbiNumber = getIntent().getIntExtra("per_jinbi_number", 0);
            int maxJinbiNumber = getIntent().getIntExtra("max_jinbi_number", 0);
            goldCoinView.startCollect(startTime, cycleTime, perJinbiNumber, maxJinbiNumber);
        }
    }

    /**
     * Static and holding the activity only through a weak reference, so the client does not keep a
     * destroyed activity reachable. Each handler checks for a cleared reference before using it.
     */
    private static class BrowserWebViewClient extends WebViewClient {
        private WeakReference<BrowserActivity> activityRef = null;

        private static final Pattern urlPattern = Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:data|about|javascript):|(?:.*:.*@))(.*)");

        public BrowserWebViewClient(BrowserActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Case-sensitive prefix check. It returns true when the link was handed to another app,
         * and also when no app could take it: the ActivityNotFoundException is logged and the
         * WebView still does not load the link. It returns false for other schemes or when the
         * activity is gone.
         */
        private boolean handleCommonLink(String url) {
            try {
                if (url.startsWith("tel:") || url.startsWith("sms:")
                        || url.startsWith("mailto:") || url.startsWith("geo:0,0?q=")) {

                    Activity activity = activityRef.get();
                    if (activity == null) {
                        return false;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                    return true;
                }
            } catch (ActivityNotFoundException ex) {
                Log.e("GameBrowser", "handleCommonLink", ex);
                return true;
            }

            return false;
        }

        /**
         * Parsing with URI_INTENT_SCHEME turns both "intent:" URIs and plain custom-scheme URIs
         * into an Intent. It returns true when the intent was started or when the activity is
         * gone. It returns false when parsing throws or nothing resolves. shouldOverrideUrlLoading
         * ignores the return value.
         */
        private boolean handleIntentUrl(String url) {
            try {
                Activity activity = activityRef.get();
                if (activity == null) {
                    return true;
                }

                PackageManager pm = activity.getPackageManager();

                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // a page names what to open, never which component opens it
                intent.setComponent(null);
                intent.setSelector(null);
                // MATCH_DEFAULT_ONLY keeps only activities with CATEGORY_DEFAULT, which an
                // implicit startActivity needs.
                ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (info != null) {
                    activity.startActivity(intent);
                    return true;
                }
            } catch (Throwable ex) {
                Log.e("GameBrowser", "lookup", ex);
            }

            return false;
        }

        /**
         * Counts the activities that can take the parsed intent. The result is 0 when the activity
         * is gone or the URI cannot be parsed, and 0 makes the caller drop the link.
         */
        private int queryActivitiesNumber(String url) {
            try {
                Activity activity = activityRef.get();
                if (activity == null) {
                    return 0;
                }

                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                PackageManager pm = activity.getPackageManager();
                List<ResolveInfo> infoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                return infoList.size();
            } catch (URISyntaxException ex) {
                Log.e("GameBrowser", "queryActivitiesNumber", ex);
            }

            return 0;
        }

        /**
         * Called from onDestroy. After this, every handler that reads activityRef does nothing.
         */
        public void releaseActivity() {
            activityRef.clear();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d("GameBrowser", String.format("onReceivedError errorCode[%d] description[%s] failingUrl[%s]", errorCode, description, failingUrl));
            BrowserActivity activity = activityRef.get();
            if (activity != null) {
                // The arguments are passed along, but onLoadError only shows the error page.
                activity.onLoadError(errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.d("GameBrowser", String.format("onReceivedSslError failingUrl[%s]", error.getUrl()));
            // Any certificate error aborts the load. There is no path that proceeds past it.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel/sms/mail/geo, first: the web pattern also takes an address such as mailto:a@b
            if (handleCommonLink(url)) {
                return true;
            }
            Matcher matcher = urlPattern.matcher(url);
            // web
            if (matcher.matches()) {
                return false;
            }
            // scheme
            int activityCount = queryActivitiesNumber(url);
            Log.d("GameBrowser", String.format("shouldOverrideUrlLoading queryActivitiesNumber[%d]  %s", activityCount, url));
            if (activityCount > 0) {
                handleIntentUrl(url);
            }
            return true;
        }
    }

    /**
     * INVISIBLE hides the bar but keeps its layout space. Any value below 100 shows the bar again,
     * so a new load after a finished one brings it back.
     */
    public void updateProgress(int newProgress) {
        if (newProgress == 100) {
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
        }
    }

    /**
     * A non-static inner class. Progress goes through the weak reference, while onReceivedTitle
     * writes titleView through the implicit outer instance.
     */
    private class BrowserChromeClient extends WebChromeClient {
        private WeakReference<BrowserActivity> activityRef = null;

        public BrowserChromeClient(BrowserActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void releaseActivity() {
            activityRef.clear();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            BrowserActivity activity = activityRef.get();
            if (activity != null) {
                activity.updateProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            titleView.setText(title);
        }
    }


    /**
     * A WebView with the two-argument constructor that layout inflation calls.
     */
    public static class SimpleWebView extends WebView {
        public SimpleWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

    }


    /**
     * Does nothing unless the error page is showing. With a network it reloads and hides the page.
     * Without one it shows a long toast and leaves the page up, so the user can tap again.
     */
    private void retryLoad() {
        if (errorShown) {
            boolean isConnected = NetworkUtils.isNetworkAvailable(this);
            if (isConnected) {
                webView.reload();
                hideErrorPage();
                errorShown = false;
            } else {
                Toast.makeText(this, "请检查网络设置", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Databases and geolocation data go in the app-private directory from getDir("database").
     * Pages may use file access, but file: pages may not read other files or reach other origins.
     * On 5.0+ mixed content is never allowed and cookies, including third-party and file-scheme
     * cookies, are accepted. On 8.0+ Safe Browsing is off.
     */
    private void configureWebSettings() {
        String databasePath = getApplication().getDir("database", Context.MODE_PRIVATE).getPath();
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(databasePath);

        settings.setPluginState(WebSettings.PluginState.ON);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMediaPlaybackRequiresUserGesture(false);

        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        settings.setDefaultTextEncodingName("utf-8");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0+
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            CookieManager.setAcceptFileSchemeCookies(true);
            CookieManager.getInstance().setAcceptCookie(true);
        }

        // 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(false);
        }
    }

    /**
     * ViewStub.inflate can run only once, so the inflated view is cached in errorPageView and
     * reused on later errors. The early return keeps repeated errors from one load from reapplying
     * the page.
     */
    private void showErrorPage() {
        if (errorShown) {
            return;
        }

        if (errorPageView == null) {
            ViewStub errorViewStub = findViewById(R.id.webview_error_page);
            errorPageView = errorViewStub.inflate();
            errorPageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoad();
                }
            });
        }

        errorPageView.setClickable(true);
        errorPageView.setVisibility(View.VISIBLE);
        errorShown = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && showJinbiView) {
            goldCoinView.startAnimation();
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Runs on every close path, including the toolbar back button, the system back key and the
     * bridge's finish. The current coin count and progress time are sent to the game before the
     * view is reset. When onCreate finishes early on a null intent, showJinbiView is still false,
     * so this step is skipped.
     */
    @Override
    public void finish() {
        super.finish();
        if (showJinbiView) {
            int currentJinbiNumber = goldCoinView.getCurrentJinbiNumber();
            long currentProgressTime = goldCoinView.getCurrentProgressTime();
            CocosBridgeScripts.onJinbiCallback(currentJinbiNumber, currentProgressTime);
            goldCoinView.reset();
        }
    }


    /**
     * All three arguments are unused. Every reported error only shows the error page.
     */
    public void onLoadError(int errorCode, String description, String failingUrl) {
        showErrorPage();
    }


    /**
     * Goes back in page history first, and clears any error state because the page is moving away
     * from the one that failed. The activity closes only when there is no history left.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            if (errorShown) {
                hideErrorPage();
                errorShown = false;
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        if (intent == null) {
            finish();
            return;
        }

        if (intent.getBooleanExtra("showWhenLocked", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        setContentView(R.layout.activity_browser);

        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.webview_progress_bar);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionBarLayout = findViewById(R.id.actionbar_layout);
        titleView = findViewById(R.id.title_view);
        initGoldCoinView();

        chromeClient = new BrowserChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        webViewClient = new BrowserWebViewClient(this);
        webView.setWebViewClient(webViewClient);

        configureWebSettings();

        // Pages see this object as window.smart_game.
        webView.addJavascriptInterface(new JavascriptBridge(), "smart_game");

        url = parseUrl(intent);
        Log.d("GameBrowser", "url：" +  url);
        if (url != null) {
            webView.loadUrl(url);
        }


    }

    /**
     * Every method reposts to the main thread, because bridge calls arrive on a WebView thread and
     * views, including webView.getUrl, must be used on the main thread.
     */
    class JavascriptBridge {
        private JavascriptBridge() {}

        @JavascriptInterface
        public void callCocosGameMethod(String script) {
            TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // only a page of the site that the game opened may run script in the game
                    Uri page = Uri.parse(String.valueOf(webView.getUrl()));
                    Uri start = Uri.parse(url);
                    if (String.valueOf(page.getScheme()).equalsIgnoreCase(start.getScheme())
                            && String.valueOf(page.getHost()).equalsIgnoreCase(start.getHost()) && page.getPort() == start.getPort()) {
                        CocosBridgeScripts.evalScript(script);
                    }
                }
            });
        }


        @JavascriptInterface
        public void refreshCocosGame() {
            TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CocosBridgeScripts.refresh();
                }
            });
        }

        @JavascriptInterface
        public void clearActionBarColor() {
            TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    actionBarLayout.setBackgroundColor(Color.WHITE);
                    backButton.setBackgroundTintList(ColorStateList.valueOf(Color.BLACK));
                    titleView.setTextColor(Color.BLACK);
                }
            });
        }

        @JavascriptInterface
        public void setActionBarColor(final int backgroundColor, final int textColor) {
            TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    actionBarLayout.setBackgroundColor(backgroundColor);
                    backButton.setBackgroundTintList(ColorStateList.valueOf(textColor));
                    titleView.setTextColor(textColor);
                }
            });
        }

        @JavascriptInterface
        public void setStatusBarIconColor(final boolean darkIcons) {
            TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    BrowserActivity.this.updateStatusBarIconColor(darkIcons);
                }
            });
        }


        @JavascriptInterface
        public void finish() {
            TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    BrowserActivity.this.finish();
                }
            });
        }

        @JavascriptInterface
        public void subscribeMessageForWeixin(final int scene) {
            TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    EventReporter.onEvent(BrowserActivity.this, "subscribe_message_from_weixin", "subscribeMessageFromBrowser", "scene : " + scene);
                    WeChatApi.getInstance(getApplicationContext()).subscribeMessage(scene, new WeChatSubscribeCallback() {
                        @Override
                        public void onFail(String msg) {
                            EventReporter.onEvent(BrowserActivity.this, "subscribe_message_from_weixin", "onSubscribeFailFromBrowser", "scene : " + scene, msg);
                            webView.loadUrl("javascript:onSubscribeMessageCallback(false,'',"+scene+")");
                        }

                        @Override
                        public void onSuccess(String openId, int realScene) {
                            EventReporter.onEvent(BrowserActivity.this, "subscribe_message_from_weixin", "onSubscribeMessageSuccessFromBrowser", "scene : " + realScene);
                            webView.loadUrl("javascript:onSubscribeMessageCallback(true,'"+openId+"',"+realScene+")");
                        }
                    });
                }
            });
        }


        @JavascriptInterface
        public void shareWebPageToWX(String logValue, String title, String description, String url) {
            TaskExecutor.getInstance().runOnMainThread(new ShareWebPageRunnable(BrowserActivity.this, logValue, title, description, url));
        }


        @JavascriptInterface
        public void shareMiniProgramToWX(String logValue, String title, String description, String userName, String path, String webpageUrl) {
            TaskExecutor.getInstance().runOnMainThread(new ShareMiniProgramRunnable(BrowserActivity.this, logValue, title, description, userName, path, webpageUrl));
        }
    }




    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        if (showJinbiView) {
            goldCoinView.resetAndStart();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        if (showJinbiView) {
            goldCoinView.pauseAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
        chromeClient.releaseActivity();
        webViewClient.releaseActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private String parseUrl(Intent intent) {
        Uri data = intent.getData();
        if(data!=null) {
            try {
                return URLDecoder.decode(data.toString(), "utf-8");
            } catch (Exception e) {
                Log.e("GameBrowser", "URLDecoder.decode", e);
            }
        }
        return null;
    }



}
