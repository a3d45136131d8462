package com.smart.system.jjcommon.xiaomi;

import com.smart.system.jjcommon.manager.UnavailableSdkAdManager;

/**
 * Xiaomi ads. Their SDK is not in this build.
 */
public class XiaomiAdManager extends UnavailableSdkAdManager {
    private static volatile XiaomiAdManager instance;

    private XiaomiAdManager() {
    }

    public static XiaomiAdManager getInstance() {
        if (instance == null) {
            synchronized (XiaomiAdManager.class) {
                if (instance == null) {
                    instance = new XiaomiAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has been called once.
     */
    public static XiaomiAdManager peekInstance() {
        return instance;
    }
}
