/*
 * Hosts the game. onCreate registers this activity with MyApplication, makes a fresh FrameLayout
 * the whole content view and hands it to CocosGameManager. It also installs a listener through
 * which the manager switches keep-screen-on and asks for permissions. Every later lifecycle and
 * key call goes to that manager, so onCreate must run before them.
 */
package com.smart.game.cocos2dx;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.smart.game.cocos2dx.bridge.CocosBridgeScripts;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: hosts the game in one FrameLayout, the only child of the content view, and hands
 * the activity's life to CocosGameManager.
 */
public class AppActivity extends Activity {
    private CocosGameManager gameManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the manager is built, so MyApplication.getActivity returns this activity from
        // here on; a newer activity replaces it.
        MyApplication.getInstance().setActivity(this);
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        gameManager = new CocosGameManager(this, root);
        gameManager.setListener(new CocosGameManager.CallbackListener() {
            @Override
            public void onResult(boolean keepScreenOn) {
                if (keepScreenOn) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }

            @Override
            public void onResultList(boolean success, String[] permissions) {
                // Only permissions not yet granted are requested. For example, with two
                // permissions of which one is granted, only the other is asked for. When all are
                // granted no request is made, and the success flag is never read.
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                if (!missing.isEmpty()) {
                    requestPermissions(missing.toArray(new String[0]), 1);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        gameManager.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        gameManager.onPause();
    }

    @Override
    protected void onDestroy() {
        // The manager's ads are destroyed before super.onDestroy, while the activity still exists.
        gameManager.destroyAds();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The manager sees every key first. BACK goes to the game script only when the manager
        // declines it, and it is consumed either way, so BACK never reaches the default handling
        // here.
        if (gameManager.handleBackKey(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CocosBridgeScripts.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
