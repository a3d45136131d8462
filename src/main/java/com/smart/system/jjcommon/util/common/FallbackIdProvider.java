package com.smart.system.jjcommon.util.common;

import android.content.Context;

import com.smart.system.jjcommon.util.device.DeviceInfo;

public class FallbackIdProvider {

    /**
     * The id used when no override device id is set: the regular device id.
     */
    public static String getFallbackId(Context context) {
        return DeviceInfo.getDeviceId(context);
    }
}
