/*
 * Reports the result of a web-page share started by ShareWebPageRunnable. Both outcomes log an
 * analytics event tagged with the runnable's logValue. A failure also calls the page's global
 * onShareFail with that logValue, posted to the main thread so the WebView is used there.
 */
package com.smart.game.cocos2dx;

import com.smart.game.hulumanor.wxapi.WeChatShareCallback;
import common.base.app.analytics.EventReporter;
import common.base.core.task.TaskExecutor;

class ShareWebPageCallback implements WeChatShareCallback {

    /**
     * Holds the runnable to reach its activity and logValue.
     */
    final ShareWebPageRunnable runnable;

    ShareWebPageCallback (ShareWebPageRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onSuccess() {
        EventReporter.onEvent(runnable.activity, "share_to_wx", "shareWebPageToWX_onSendMessageSuccess", runnable.logValue);
    }

    @Override
    public void onFail(String msg) {
        EventReporter.onEvent(runnable.activity, "share_to_wx", "shareWebPageToWX_onSendMessageFail", runnable.logValue, msg);
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                runnable.activity.webView.loadUrl("javascript:onShareFail('" + runnable.logValue + "')");
            }
        });
    }
}
