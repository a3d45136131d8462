/*
 * Stand-in for the shared network library (common.*), which is not available to this build.
 */
package common.base.app.network.util;

import android.content.Context;
import android.webkit.WebSettings;

public class UserAgentHelper {
    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
