/*
 * The channel hooks, done without a channel SDK. Init and authorize only log, and exit just
 * finishes the given activity. The two page methods build market: links and open them with an
 * ACTION_VIEW intent.
 */
package com.smart.game.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.smart.game.cocos2dx.MyApplication;

/**
 * The vivo channel's hooks. No channel SDK is in this build, so each is done with Android's own
 * means: the pages open in the app store.
 */
public class ChannelsHelper {
    private static final String TAG = "ChannelsHelper";

    public static void initChannelSdks(Context context) {
        Log.d(TAG, "initChannelSdks: no channel SDK to start");
    }

    public static void onUserAuthorized(Activity activity) {
        Log.d(TAG, "onUserAuthorized");
    }

    public static void exitChannelSdks(Activity activity) {
        Log.d(TAG, "exitChannelSdks");
        activity.finish();
    }

    public static void goFiveStarHighPraise(Activity activity) {
        openPage(activity, "market://details?id=" + activity.getPackageName());
    }

    public static void jumpLeisureSubject() {
        // Takes its activity from MyApplication, which AppActivity.onCreate sets, because this
        // method has no parameter; the search term is percent-encoded.
        openPage(MyApplication.getInstance().getActivity(), "market://search?q=" + Uri.encode("休闲游戏"));
    }

    private static void openPage(Activity activity, String uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no app opens " + uri, e);
        }
    }
}
