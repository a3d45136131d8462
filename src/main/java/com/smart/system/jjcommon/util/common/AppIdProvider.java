package com.smart.system.jjcommon.util.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.smart.system.jjcommon.JJAdManager;

public class AppIdProvider {

    /**
     * The app's id at the ad server, as given to JJAdManager.init.
     */
    public static String getAppId(Context context) {
        return JJAdManager.getInstance().mAppId;
    }

    /**
     * The manifest meta-data "channel", or "" when it is absent.
     */
    public static String getAppChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("channel") != null) {
                return info.metaData.getString("channel");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
        }
        return "";
    }
}
