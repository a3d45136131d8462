package com.smart.game.cocos2dx;

import android.app.Activity;
import android.view.View;

/**
 * Base of the game's own screens.
 */
public class BaseGameActivity extends Activity {

    /**
     * Dark icons suit a light status bar, light icons a dark one.
     */
    public void updateStatusBarIconColor(boolean dark) {
        View decorView = getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
