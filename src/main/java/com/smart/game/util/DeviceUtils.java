/*
 * Reads display sizes in px. density is the px-per-dp factor, so at 2.0 a width of 100 px is 50
 * dp.
 */
package com.smart.game.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen measures in px.
 */
public class DeviceUtils {
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The whole screen, navigation bar included.
     */
    public static int getScreenHeightContainsVirtualKeyHeight(Context context) {
        // getRealMetrics gives the full physical display. For example, on a 2400 px screen with a
        // 120 px navigation bar this returns 2400, where the method below returns 2280.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * The screen less the navigation bar.
     */
    public static int getScreenHeightExcludeVirtualKeyHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
