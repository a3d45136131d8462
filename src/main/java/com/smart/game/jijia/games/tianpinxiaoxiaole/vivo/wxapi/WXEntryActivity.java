package com.smart.game.jijia.games.tianpinxiaoxiaole.vivo.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.smart.game.hulumanor.wxapi.WeChatApi;

/**
 * WeChat answers the app at <applicationId>.wxapi.WXEntryActivity. The answer goes to WeChatApi,
 * and this invisible activity closes at once.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatApi.getInstance(this).handleIntent(getIntent());
        finish();
    }
}
