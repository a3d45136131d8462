/*
 * Stand-in for the shared library's debug switch (common.*), which is not available to this build.
 * Debug mode is switched on the device with: adb shell setprop log.tag.DebugConfig DEBUG
 */
package common.base.core.config;

import android.util.Log;

public class DebugConfig {
    public static boolean isDebug() {
        return Log.isLoggable("DebugConfig", Log.DEBUG);
    }
}
