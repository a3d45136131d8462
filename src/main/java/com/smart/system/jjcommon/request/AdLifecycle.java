package com.smart.system.jjcommon.request;

/**
 * The app's last lifecycle event, which request tasks pass on to the managers they start.
 */
public class AdLifecycle {
    private static final AdLifecycle instance = new AdLifecycle();
    private volatile AdLifecycleState state = AdLifecycleState.UNKNOWN;

    public enum AdLifecycleState {
        UNKNOWN, RESUME, PAUSE, DESTROY
    }

    public static AdLifecycle getInstance() {
        return instance;
    }

    public AdLifecycleState getState() {
        return state;
    }

    public void setState(AdLifecycleState state) {
        this.state = state;
    }
}
