/*
 * Holds process-wide, lazily filled device values in static fields. Each getter computes its value
 * on first use and then returns the cached copy. Sentinels mark the not-yet-computed state: -1 for
 * the screen sides, "0" for the channel, "-1" for the network type, and null or empty for the
 * storage root, build version and device id. Cached values are not refreshed, so a later change
 * such as a new network type is not seen until the process restarts.
 */
package com.smart.system.jjcommon.util.device;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.smart.system.jjcommon.util.common.AppIdProvider;
import com.smart.system.jjcommon.util.common.DeviceIdEncoder;
import com.smart.system.jjcommon.util.common.DeviceIdReader;
import com.smart.system.jjcommon.util.common.DeviceNames;
import com.smart.system.jjcommon.util.common.FallbackIdProvider;
import com.smart.system.jjcommon.util.prefs.IdStore;

import java.io.File;

public class DeviceInfo {

    private static String channel = "0";
    private static String buildVersion;
    private static String networkType = "-1";
    private static int shortSide = -1;
    private static int longSide = -1;
    private static String storageRoot = null;
    private static String deviceId = null;
    private static String overrideDeviceId = "";

    /**
     * 获取手机宽高的短边
     */
    public static int getShortSide(Context context) {
        // -1 marks "not computed". The shorter of width and height is cached, so the result does
        // not depend on orientation at first call, e.g. 1080x2340 gives 1080.
        if (shortSide == -1) {
            shortSide = Math.min(DeviceNames.getScreenWidth(context), DeviceNames.getScreenHeight(context));
        }
        return shortSide;
    }

    /**
     * 获取手机宽高的长边
     */
    public static int getLongSide(Context context) {
        if (longSide == -1) {
            longSide = Math.max(DeviceNames.getScreenWidth(context), DeviceNames.getScreenHeight(context));
        }
        return longSide;
    }

    public static String getStorageRoot() {
        // When the root is computed, File.separator is appended so callers can concatenate names
        // directly. If root is null, the field stays null and the lookup is retried on the next
        // call.
        if (storageRoot == null) {
            String root = Environment.getExternalStorageDirectory().getPath();
            if (root != null) {
                storageRoot = root + File.separator;
            } else {
                storageRoot = null;
            }
        }
        return storageRoot;
    }

    public static String getChannel(Context context) {
        // The check compares references against the initial literal. The provider is queried only
        // while the field still holds that exact literal.
        if (channel == "0") {
            channel = AppIdProvider.getAppChannel(context);
        }
        return channel;
    }

    public static void setBuildVersion(String buildVer) {
        buildVersion = buildVer;
    }

    public static String getBuildVersion() {
        // setBuildVersion takes precedence. The default is stored only if nothing was set before
        // the first read.
        if (buildVersion == null) {
            buildVersion = "2019100912";
        }
        return buildVersion;
    }


    public static String getNetworkType(Context context) {
        if (networkType.equals("-1")) {
            networkType = DeviceNames.getNetworkType(context);
        }
        return networkType;
    }

    /**
     * 获取deviceId
     */
    public static String getDeviceId(Context context) {
        // Lookup order is the in-memory cache, then the persisted IdStore value, then a fresh read
        // that gets encoded.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = IdStore.getInstance(context).getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                String id = DeviceIdReader.readDeviceId(context);
                deviceId = DeviceIdEncoder.encode(id);
                // When the raw read returns the all-zero value, the encoded result is still cached
                // for this process but not persisted, so a later process tries the read again.
                if (!"00000000000000".equals(id)) {
                    // 只有正常读取到ID时才保存
                    IdStore.getInstance(context).saveDeviceId(deviceId);
                }
            }
        }
        return deviceId;
    }

    public static String getOverrideDeviceId(Context context) {
        // A non-empty override wins. Otherwise the fallback provider is asked on every call,
        // without caching.
        if (!TextUtils.isEmpty(overrideDeviceId)) {
            return overrideDeviceId;
        }
        return FallbackIdProvider.getFallbackId(context);
    }

}
