/*
 * Sends a mini-program share that JavascriptBridge.shareMiniProgramToWX posts to the main thread.
 * The fields hold the page's arguments until run() executes. run() builds a thumbnail from a
 * bundled drawable, logs an analytics event, and passes everything to the WeChatApi singleton. The
 * result comes back through a ShareMiniProgramCallback, which reads activity and logValue from
 * this object.
 */
package com.smart.game.cocos2dx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.smart.game.hulumanor.wxapi.WeChatApi;
import com.smart.game.jijia.games.tianpinxiaoxiaole.vivo.R;
import common.base.app.analytics.EventReporter;

class ShareMiniProgramRunnable implements Runnable {

    final BrowserActivity activity;
    final String logValue;
    final String title;
    final String description;
    final String userName;
    final String path;
    final String webpageUrl;

    ShareMiniProgramRunnable(BrowserActivity activity, String logValue, String title, String description, String userName, String path, String webpageUrl) {
        this.activity = activity;
        this.logValue = logValue;
        this.title = title ;
        this.description = description;
        this.userName = userName;
        this.path = path;
        this.webpageUrl = webpageUrl;
    }

    @Override
    public void run() {
        Bitmap originBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.miniprogram_thumb_icon);
        // The thumbnail is stretched to 300 by 300 pixels whatever the drawable's aspect ratio.
        // The decoded source bitmap is then recycled.
        Bitmap bitmap = Bitmap.createScaledBitmap(originBmp, 300, 300, true);
        originBmp.recycle();
        EventReporter.onEvent(activity, "share_to_wx", "shareMiniProgramToWX", logValue);
        WeChatApi.getInstance(activity).shareMiniProgram(userName, path, title, bitmap, description, webpageUrl, new ShareMiniProgramCallback(this));
    }
}
