/*
 * Reads the device's ANDROID_ID from secure settings and substitutes a fixed fallback id when
 * nothing usable comes back.
 */
package com.smart.system.jjcommon.util.common;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceIdReader {

    /**
     * The device's ANDROID_ID, or "00000000000000" when it cannot be read.
     */
    public static String readDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // isEmpty is true for a null result and for a zero-length one alike.
        return TextUtils.isEmpty(id) ? "00000000000000" : id;
    }
}
