package com.smart.game.cocos2dx;

import android.app.Activity;
import android.app.Application;

import com.smart.game.jijia.games.tianpinxiaoxiaole.vivo.R;
import com.smart.system.jjcommon.JJAdManager;

/**
 * The application: holds the current game activity and starts the SDKs once the user has agreed.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private Activity activity;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public Activity getActivity() {
        return activity;
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs on every CocosGameManager construction after the agreement; JJAdManager.init is safe to
     * call again.
     */
    public void initSdk() {
        JJAdManager.getInstance().init(this, getString(R.string.jj_ad_app_id));
    }
}
