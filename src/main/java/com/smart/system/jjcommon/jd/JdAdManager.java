package com.smart.system.jjcommon.jd;

import com.smart.system.jjcommon.manager.UnavailableSdkAdManager;

/**
 * JD ads. Their SDK is not in this build.
 */
public class JdAdManager extends UnavailableSdkAdManager {
    private static volatile JdAdManager instance;

    private JdAdManager() {
    }

    public static JdAdManager getInstance() {
        if (instance == null) {
            synchronized (JdAdManager.class) {
                if (instance == null) {
                    instance = new JdAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has been called once.
     */
    public static JdAdManager peekInstance() {
        return instance;
    }
}
