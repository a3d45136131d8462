/*
 * Each report method passes an event name, an optional config and key and value pairs to add. add
 * builds one JSON object, logs it and appends it to the static queue under its lock. report takes
 * a copy of the queue and sends it as a JSON array through LogUploadRequest on a new thread. The
 * sent events leave the queue only when the upload answers Boolean.TRUE, so on a refusal or an
 * error they wait for the next report. The Context arguments of the report methods are not used
 * when an event is queued.
 */
package com.smart.system.jjcommon.report;

import android.content.Context;

import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLogger;
import com.smart.system.jjcommon.net.url.AdRequestException;
import com.smart.system.jjcommon.net.url.request.LogUploadRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues report events in memory; report uploads them to the ad server.
 */
public class AdReportTracker {
    private static final String TAG = "AdReportTracker";
    /**
     * Events not yet uploaded, oldest first. Guarded by itself.
     */
    private static final List<JSONObject> pendingEvents = new ArrayList<>();

    /**
     * Uploads the queued events on a worker thread; the ones sent leave the queue once the server
     * has taken them.
     */
    public static void report(final Context context) {
        // The copy is taken under the lock so the upload thread never reads the list while add
        // appends to it.
        final List<JSONObject> sending;
        synchronized (pendingEvents) {
            // With nothing queued, no thread starts and no request is made.
            if (pendingEvents.isEmpty()) {
                return;
            }
            sending = new ArrayList<>(pendingEvents);
        }
        new Thread(() -> {
            try {
                Object uploaded = new LogUploadRequest(context).upload(new JSONArray(sending).toString());
                // Any other answer, such as false or null, leaves every sent event queued to be
                // sent again.
                if (Boolean.TRUE.equals(uploaded)) {
                    synchronized (pendingEvents) {
                        // Removes only the events that were sent. Ones added while the upload ran
                        // stay queued in order.
                        pendingEvents.removeAll(sending);
                    }
                }
                AdLogger.log(TAG, "upload of " + sending.size() + " events, success= " + uploaded);
            } catch (AdRequestException e) {
                // A failed request removes nothing, so the whole copy stays for the next report.
                AdLogger.log(TAG, "upload failed: " + e.getMessage());
            }
        }, TAG).start();
    }

    public static void reportTaskStart(Context context, String groupId, String sceneId, boolean resumed) {
        // A null config means the event carries no adId or partner fields, only the group, scene
        // and resumed keys.
        add("task_start", null, "group", groupId, "scene", sceneId, "resumed", resumed);
    }

    public static void reportRequestStart(Context context, AdConfigData config, String sceneId, boolean resumed) {
        add("request_start", config, "scene", sceneId, "resumed", resumed);
    }

    public static void reportGroupResult(Context context, String groupId, AdConfigData config, String sceneId,
                                         boolean success, String code, String message, long cost, boolean resumed) {
        // A null code or message is left out of the JSON, because org.json's put removes a key
        // when its value is null.
        add("group_result", config, "group", groupId, "scene", sceneId, "success", success, "code", code,
                "message", message, "cost", cost, "resumed", resumed);
    }

    public static void reportAdEvent(Context context, AdConfigData config, String event, boolean success, String code,
                                     String message, long startTime, boolean resumed, boolean last) {
        add("ad_event", config, "adEvent", event, "success", success, "code", code, "message", message,
                "start", startTime, "resumed", resumed, "last", last);
    }

    /**
     * requestType: 1 load only (or from cache), 2 preload, 3 load and show.
     */
    public static void reportRequest(Context context, AdConfigData config, String fromId, int requestType) {
        add("request", config, "from", fromId, "type", requestType);
    }

    public static void reportLoadResult(Context context, AdConfigData config, String fromId, boolean success,
                                        String code, String message, long cost) {
        add("load", config, "from", fromId, "success", success, "code", code, "message", message, "cost", cost);
    }

    /**
     * A load result of a request whose ad is not shown at once (background); requestType as in
     * reportRequest, 3 for a page destroyed meanwhile.
     */
    public static void reportLoadResultWithType(Context context, AdConfigData config, String fromId, boolean success,
                                                String code, String message, long cost, boolean background,
                                                int requestType) {
        // Uses the same "load" event name as reportLoadResult, so only the extra background and
        // type keys tell the two apart.
        add("load", config, "from", fromId, "success", success, "code", code, "message", message, "cost", cost,
                "background", background, "type", requestType);
    }

    public static void reportShow(Context context, AdConfigData config, String fromId) {
        add("show", config, "from", fromId);
    }

    /**
     * A splash came on screen.
     */
    public static void markExposure() {
        // With no config and no fields, the queued object holds only "event" and "time".
        add("splash_exposure", null);
    }

    /**
     * A reward video came on screen.
     */
    public static void onRewardVideoShow() {
        add("reward_video_show", null);
    }

    public static void reportClick(Context context, AdConfigData config, String fromId) {
        add("click", config, "from", fromId);
    }

    /**
     * reason: 1 time over, 2 skipped, 0 closed by the user otherwise.
     */
    public static void reportClose(Context context, AdConfigData config, String fromId, int reason) {
        add("close", config, "from", fromId, "reason", reason);
    }

    /**
     * event, sent as "rewardEvent": 1 video completed, 2 reward verified, 6 closed.
     */
    public static void reportRewardEvent(Context context, AdConfigData config, String fromId, int event) {
        add("reward", config, "from", fromId, "rewardEvent", event);
    }

    /**
     * Queues one event; fields are key and value pairs.
     */
    private static void add(String event, AdConfigData config, Object... fields) {
        // Builds, for example, add("close", config, "from", "s1", "reason", 2) into event "close",
        // the time, adId, partner, partnerPosId, from "s1" and reason 2.
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            // Wall-clock time of queuing, not of upload, so events sent late keep the time they
            // happened.
            json.put("time", System.currentTimeMillis());
            if (config != null) {
                // A null adId, partner or partnerPosId removes that key, as put does for any null
                // value.
                json.put("adId", config.adId);
                json.put("partner", config.partnerName);
                json.put("partnerPosId", config.partnerPosId);
            }
            // Reads fields two at a time. The test i + 1 < length skips a trailing key that has no
            // value; with five fields, pairs at 0 and 2 are read and index 4 is dropped.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                json.put((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            // An event whose JSON cannot be built is logged and never queued.
            AdLogger.log(TAG, "event dropped: " + event + ", " + e.getMessage());
            return;
        }
        // Logged before queuing, so the log shows every event that reaches the queue.
        AdLogger.log(TAG, json.toString());
        synchronized (pendingEvents) {
            pendingEvents.add(json);
        }
    }
}
