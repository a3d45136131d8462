package com.smart.system.jjcommon.jj;

import com.smart.system.jjcommon.manager.UnavailableSdkAdManager;

/**
 * JJ ads. Their SDK is not in this build.
 */
public class JjAdManager extends UnavailableSdkAdManager {
    private static volatile JjAdManager instance;

    private JjAdManager() {
    }

    public static JjAdManager getInstance() {
        if (instance == null) {
            synchronized (JjAdManager.class) {
                if (instance == null) {
                    instance = new JjAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has been called once.
     */
    public static JjAdManager peekInstance() {
        return instance;
    }
}
