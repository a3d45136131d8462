/*
 * Stand-in for the upgrade SDK (com.ssui.appupgrade): a plain stand-in, there is no upgrade server
 * here. The version check writes what it would ask to the log under the tag "MyUpgrade".
 */
package com.ssui.appupgrade.impl;

import android.content.Context;
import android.util.Log;

public class MyUpgrade {
    private static final MyUpgrade instance = new MyUpgrade();
    private Context context;
    private boolean incUpgrade;
    private String channel;

    public static MyUpgrade getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setIsIncUpgrade(boolean incUpgrade) {
        this.incUpgrade = incUpgrade;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void checVersion() {
        Log.i("MyUpgrade", "checVersion package=" + context.getPackageName() + " channel=" + channel + " incremental=" + incUpgrade);
    }
}
