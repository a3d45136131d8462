package com.smart.system.jjcommon.util.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class DeviceIdEncoder {

    /**
     * URL-safe Base64 of the id's UTF-8 bytes, on one line.
     */
    public static String encode(String id) {
        return Base64.encodeToString(id.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
