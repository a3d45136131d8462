/*
 * Checks that single and preload request tasks run through a group's sources and report to the
 * listener. The test parses a config with two groups, runs each task kind against both, lets the
 * main looper run what was posted to it, and compares the events recorded. The events list is
 * shared by every request, so each request clears it first and hands back a copy.
 */
package com.smart.system.jjcommon.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.smart.system.jjcommon.AdBaseView;
import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The request tasks try a group's sources in turn: a failing source (an empty position id, which
 * the vivo stand-in refuses, or a partner whose SDK is absent) hands on to the next, and the
 * listener hears one error once all have failed.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    @Test
    public void singleAndPreloadTasksFallThroughToTheNextSourceAndEndOnceWhenAllFail() throws Exception {
        // Group T1 has an empty-id VIVO source, a BMOB source and a VIVO source with id "good", at
        // priorities 1 to 3; T2 is the same without the third source.
        AdConfigManager.parse("{\"data\":["
                + "{\"i\":\"T1\",\"t\":6,\"sourceArr\":[" + source("VIVO", "", 1) + "," + source("BMOB", "b", 2) + "," + source("VIVO", "good", 3) + "]},"
                + "{\"i\":\"T2\",\"t\":6,\"sourceArr\":[" + source("VIVO", "", 1) + "," + source("BMOB", "b", 2) + "]}]}");
        for (boolean preload : new boolean[]{false, true}) {
            // Comparing whole lists checks the count as well as the content, so an extra load or a
            // trailing error would fail the test.
            assertEquals("preload " + preload, Arrays.asList("loaded good"), request(preload, "T1"));
            assertEquals("preload " + preload, Arrays.asList("error"), request(preload, "T2"));
        }
    }

    /**
     * Builds one entry of a group's sourceArr. Only the partner, position id and priority vary, so
     * an empty id gives "si":"".
     */
    private static String source(String partner, String positionId, int priority) {
        return "{\"i\":\"" + partner + "\",\"ai\":\"media\",\"si\":\"" + positionId + "\",\"t\":2,\"priority\":" + priority + "}";
    }

    private List<String> request(boolean preload, String groupId) {
        events.clear();
        JJAdManager.AdEventListener listener = new JJAdManager.AdEventListener() {
            @Override
            public void onAdLoaded(AdBaseView view) {
                // The position id names which source loaded, so T1 must give "loaded good".
                events.add("loaded " + view.getAdConfigData().partnerPosId);
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onError() {
                events.add("error");
            }
        };
        AdPosition position = new AdPosition.Builder().build();
        Runnable task = preload ? new PreloadRequestTask(activity, "scene", groupId, listener, position)
                : new SingleRequestTask(activity, "scene", groupId, listener, position);
        task.run();
        // Runs everything posted to the main looper before the events are read, including ad
        // answers posted through handlers.
        shadowOf(Looper.getMainLooper()).idle();
        // Copied because the next request clears the shared list.
        return new ArrayList<>(events);
    }
}
