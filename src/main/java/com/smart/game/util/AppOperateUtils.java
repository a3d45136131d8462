/*
 * Looks up this app's own PackageInfo anew on every call and returns its versionCode or
 * versionName.
 */
package com.smart.game.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed apk's own version.
 */
public class AppOperateUtils {
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the running app's own package is rethrown unchecked, so callers
            // need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static int getCurrentApkVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getCurrentApkVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }
}
