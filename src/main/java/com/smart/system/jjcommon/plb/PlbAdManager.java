package com.smart.system.jjcommon.plb;

import com.smart.system.jjcommon.manager.UnavailableSdkAdManager;

/**
 * PLB ads. Their SDK is not in this build.
 */
public class PlbAdManager extends UnavailableSdkAdManager {
    private static volatile PlbAdManager instance;

    private PlbAdManager() {
    }

    public static PlbAdManager getInstance() {
        if (instance == null) {
            synchronized (PlbAdManager.class) {
                if (instance == null) {
                    instance = new PlbAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has been called once.
     */
    public static PlbAdManager peekInstance() {
        return instance;
    }
}
