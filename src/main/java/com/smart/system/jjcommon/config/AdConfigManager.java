/*
 * Turns a JSON ad configuration string into a map from ad slot id to its list of AdConfigData
 * sources, and keeps that map plus the global load settings in static fields. parse reads the
 * "data" array and builds a priority-sorted source list for each entry. It then reads the optional
 * "conf" object, and inside one synchronized block it writes the static settings and swaps in the
 * new map. Readers such as GDTAdManager fetch the map through getAdConfigMap and look up a slot's
 * sources by id. A null or empty string leaves every static field unchanged.
 */
package com.smart.system.jjcommon.config;

import android.text.TextUtils;

import com.smart.system.jjcommon.log.AdLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfigManager {

    public static long refreshInterval = 15 * 60 * 1000; // default 15min
    public static long loadInterval = 900 * 1000;        // default 900s
    public static int loadMode = 5;
    public static int spotCount = 4000;
    /**
     * Replaced as a whole by parse rather than edited in place; volatile lets other threads see
     * the newest map once it is assigned.
     */
    public static volatile HashMap<String, List<AdConfigData>> adConfigMap = new HashMap<>();

    /**
     * Negative when the first source has the lower priority, so Collections.sort puts lower
     * numbers first.
     */
    private static int compareByRequestPriority(AdConfigData adConfigData, AdConfigData adConfigData1) {
        return adConfigData.getRequestPriority() - adConfigData1.getRequestPriority();
    }

    /**
     * Returns the current map. parse swaps in a new, filled map rather than refilling this one, so
     * a reader on another thread never sees it half filled.
     */
    public static HashMap<String, List<AdConfigData>> getAdConfigMap() {
        synchronized (Object.class) {
            return AdConfigManager.adConfigMap;
        }
    }

    public static void parse(String json) throws Exception {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Built off to the side, so an exception partway through, such as invalid JSON, leaves the
        // current map and settings untouched.
        HashMap<String, List<AdConfigData>> newAdConfigMap = new HashMap<String, List<AdConfigData>>();

        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        JSONObject root = new JSONObject(json);
        jsonArray = root.optJSONArray("data");
        // A missing or non-array "data" gives zero entries, which leaves the new map empty so the
        // current map is kept below.
        int adCount = (jsonArray != null) ? jsonArray.length() : 0;

        for (int i = 0; i < adCount; i++) {
            jsonObject = jsonArray.optJSONObject(i);

            String id = jsonObject.optString("i");
            String name = jsonObject.optString("n");
            int adType = jsonObject.optInt("t");
            int adOpenMode = jsonObject.optInt("om");
            long priorityTime = jsonObject.optLong("td");
            int adPloy = jsonObject.optInt("ploy", 1);
            long expireTime = jsonObject.optLong("ei");
            int recommendEnabled = jsonObject.optInt("rn", 0);
            JSONArray sourceArray = jsonObject.optJSONArray("sourceArr");

            // An entry without "sourceArr" is skipped and gets no map key; an empty array still
            // yields an empty list under its id.
            if (sourceArray == null) {
                AdLogger.log("AdDataHelper", "drop one data not sourceArr.");
                continue;
            }

            List<AdConfigData> distConfigDataList = new ArrayList<AdConfigData>();
            int sourceCount = sourceArray.length();
            for (int index = 0; index < sourceCount; index++) {
                JSONObject object = sourceArray.optJSONObject(index);
                String partnerAppId = object.optString("ai");
                String partnerPosId = object.optString("si");
                String partnerName = object.optString("i");
                int partnerType = object.optInt("t");
                String channel = object.optString("ch");
                int accessType = object.optInt("at");
                int adslotId = object.optInt("sid");
                int priority = object.optInt("priority");

                // Defaults when a source omits the key: 30 requests, weight 10, mod 30 percent.
                int adReqs = object.optInt("count", 30);
                int adWeight = object.optInt("weight", 10);
                int adMod = object.optInt("mod", 30);

                int csEnabled = object.optInt("cs", 0);
                int casEnabled = object.optInt("cas", 0);
                int partnerMcc = object.optInt("mcc", 0);
                long adCacheTime = object.optLong("cv", 0);

                final AdConfigData adConfigData = new AdConfigData(partnerAppId, partnerPosId, id, adType);
                adConfigData.setAdName(name);
                adConfigData.setAdOpenMode(adOpenMode);
                adConfigData.setPartnerName(partnerName);
                adConfigData.setPartnerType(partnerType);
                adConfigData.setPartnerChannel(channel);
                adConfigData.setPartnerAccessType(accessType);
                adConfigData.setPartnerAdslotSid(adslotId);
                adConfigData.setRequestPriority(priority);
                adConfigData.setRequestCount(adReqs);
                adConfigData.setPriorityTime(priorityTime);
                adConfigData.setAdPloy(adPloy);
                adConfigData.setAdWeight(adWeight);
                //mod 为百分制，转换为小数
                adMod = Math.round(adMod * 100 / 100);
                adConfigData.setAdMod(adMod / 100.0);
                adConfigData.setCsEnabled(csEnabled == 1);
                adConfigData.setCasEnabled(casEnabled == 1);
                adConfigData.setPartnerMcc(partnerMcc);
                adConfigData.setAdCacheTime(adCacheTime);
                adConfigData.setReserved(recommendEnabled);
                adConfigData.setExpireTime(expireTime);
                distConfigDataList.add(adConfigData);

                AdLogger.log("AdDataHelper", "adConfigData = " + adConfigData.toLogString());
            }

            // Collections.sort is stable, so sources with equal priority keep their order from the
            // JSON array.
            Collections.sort(distConfigDataList, (adConfigData, adConfigData1) -> compareByRequestPriority(adConfigData, adConfigData1));

            // A repeated slot id replaces the earlier entry's list, so the last occurrence in
            // "data" wins.
            newAdConfigMap.put(id, distConfigDataList);
        }

        // When "conf" is absent, refreshInterval, loadInterval and loadMode become 0 and spotCount
        // becomes 4000. When "conf" exists but lacks "spot", optInt gives 0 and the current
        // spotCount is kept.
        long _refreshInterval = 0;
        long _loadInterval = 0;
        int _loadMode = 0;
        int _spotCount = 4000;

        // conf
        JSONObject confObj = root.optJSONObject("conf");

        if (confObj != null) {
            _refreshInterval = confObj.optLong("ri");
            _loadInterval = confObj.optLong("li");
            _loadMode = confObj.optInt("lm");
            _spotCount = confObj.optInt("spot");
        }

        // The map is swapped only when at least one slot was parsed, so an empty "data" keeps the
        // previous map while the intervals and load mode are still overwritten.
        synchronized (AdConfigManager.class) {

            AdConfigManager.refreshInterval = _refreshInterval;
            AdConfigManager.loadInterval = _loadInterval;
            AdConfigManager.loadMode = _loadMode;

            if (_spotCount > 0) {
                AdConfigManager.spotCount = _spotCount;
            }

            if (!newAdConfigMap.isEmpty()) {
                AdConfigManager.adConfigMap = newAdConfigMap;
            }
        }
    }
}
