/*
 * Stand-in for the Cocos engine (com.cocos.lib): a plain stand-in that writes each script it is
 * given to the log under the tag "CocosJS" instead of evaluating it.
 */
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.i("CocosJS", script);
    }
}
