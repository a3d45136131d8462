/*
 * Sends a web-page share that JavascriptBridge.shareWebPageToWX posts to the main thread. It keeps
 * the page's arguments, builds a thumbnail from a bundled drawable, logs an analytics event, and
 * passes everything to the WeChatApi singleton. The result comes back through a
 * ShareWebPageCallback, which reads activity and logValue from this object.
 */
package com.smart.game.cocos2dx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.smart.game.hulumanor.wxapi.WeChatApi;
import com.smart.game.jijia.games.tianpinxiaoxiaole.vivo.R;
import common.base.app.analytics.EventReporter;

class ShareWebPageRunnable implements Runnable {

    final BrowserActivity activity;
    final String logValue;
    final String title;
    final String description;
    final String url;

    ShareWebPageRunnable(BrowserActivity activity, String logValue, String title, String description, String url) {
        this.activity = activity;
        this.logValue = logValue;
        this.title = title ;
        this.description = description;
        this.url = url;
    }

    @Override
    public void run() {
        Bitmap originBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share);
        // The thumbnail is stretched to 120 by 120 pixels whatever the source's aspect ratio. The
        // decoded original is then recycled.
        Bitmap bitmap = Bitmap.createScaledBitmap(originBmp, 120, 120, true);
        originBmp.recycle();
        EventReporter.onEvent(activity, "share_to_wx", "shareWebPageToWX", logValue);
        WeChatApi.getInstance(activity).shareWebPage(url, title, description, bitmap, new ShareWebPageCallback(this));
    }
}
