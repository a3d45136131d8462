package com.smart.system.jjcommon.oppo;

import com.smart.system.jjcommon.manager.UnavailableSdkAdManager;

/**
 * OPPO ads. Their SDK is not in this build.
 */
public class OppoAdManager extends UnavailableSdkAdManager {
    private static volatile OppoAdManager instance;

    private OppoAdManager() {
    }

    public static OppoAdManager getInstance() {
        if (instance == null) {
            synchronized (OppoAdManager.class) {
                if (instance == null) {
                    instance = new OppoAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has been called once.
     */
    public static OppoAdManager peekInstance() {
        return instance;
    }
}
