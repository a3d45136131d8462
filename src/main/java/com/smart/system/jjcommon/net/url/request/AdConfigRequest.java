/*
 * Builds the signed query parameters for the ad configuration request and handles its response.
 * The constructor gathers device and app values into params, getUrl joins them onto the configured
 * API path, and the base request hands the response body to parseResponse. A non-empty response is
 * parsed into AdConfigManager, saved to AdConfigPreferences in place of the old stored config, and
 * followed by a report call. The map the caller receives is read back from AdConfigManager rather
 * than built here.
 */
package com.smart.system.jjcommon.net.url.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.R;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.log.AdLogger;
import com.smart.system.jjcommon.net.url.AdRequestException;
import com.smart.system.jjcommon.net.url.UrlBuilder;
import com.smart.system.jjcommon.report.AdReportTracker;
import com.smart.system.jjcommon.util.common.DeviceNames;
import com.smart.system.jjcommon.util.common.SignUtils;
import com.smart.system.jjcommon.util.device.DeviceInfo;
import com.smart.system.jjcommon.util.prefs.AdConfigPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 广告配置请求
 */
public class AdConfigRequest extends BaseAdRequest {

    public AdConfigRequest(Context context) {
        super(context);

        AdLogger.i("AdConfigDataGetServive", "run request -> ");

        // The app id is read from the JJAdManager singleton when the request is built, and that
        // value is both sent as "aid" and included in the signature.
        String appId = JJAdManager.getInstance().mAppId;
        String deviceId = DeviceInfo.getDeviceId(context);
        String channel = DeviceInfo.getChannel(context);
        String model = DeviceNames.getModel();
        int api = Build.VERSION.SDK_INT;
        long timestamp = System.currentTimeMillis();
        // Fields are joined with "&" in a fixed order. For example, deviceId "abc", channel "7",
        // model "X1", api 29, timestamp 1000 and appId "9" give "abc&7&X1&29&1000&9". The same
        // values are also sent as separate parameters.
        String signMsg = deviceId + "&" + channel + "&" + model + "&" + api + "&" + timestamp + "&" + appId;
        String signature = SignUtils.sign(signMsg);
        params = new ArrayList<>();
        params.add(new BasicNameValuePair("aid", appId));
        params.add(new BasicNameValuePair("u", deviceId));
        params.add(new BasicNameValuePair("v", channel));
        params.add(new BasicNameValuePair("shv", "4.8.2"));
        params.add(new BasicNameValuePair("m", model));
        params.add(new BasicNameValuePair("d", String.valueOf(api)));
        params.add(new BasicNameValuePair("t", String.valueOf(timestamp)));
        params.add(new BasicNameValuePair("sv", "1"));
        params.add(new BasicNameValuePair("ploy", "1"));
        // The supported SDK codes go out as one comma-separated string with no spaces.
        String sdks = "TT" + "," + "ZK" + "," + "GN" + "," + "TC" + "," + "SG" + "," + "PAD" + "," + "MOBGI"
                + "," + "PLB" + "," + "BD" + "," + "DN" + "," + "BMOB" + "," + "JD" + "," + "JJ" + "," + "SM"
                + "," + "TTGM" + "," + "OPPO" + "," + "VIVO" + "," + "XIAOMI" + "," + "UM" + "," + "KJ";
        params.add(new BasicNameValuePair("sdks", sdks));
        // The signature is sent upper-cased.
        params.add(new BasicNameValuePair("s", signature.toUpperCase()));
    }

    @Override
    protected String getUrl() throws AdRequestException {
        return UrlBuilder.buildUrl(context, context.getString(R.string.smart_ads_api_spot_path), params);
    }

    @Override
    protected Object parseResponse(String response) throws AdRequestException {
        return parseAdConfig(response);
    }

    /**
     * An empty or null body is only logged and returns null. Nothing is parsed, so the stored
     * config and AdConfigManager keep their previous state.
     */
    protected Map<String, List<AdConfigData>> parseAdConfig(String parserJson) throws AdRequestException {
        if (TextUtils.isEmpty(parserJson)) {
            AdLogger.i("AdConfigDataGetServive", "ad config parserJson empty.");
            return null;
        }
        try {
            // Parsing comes first, so the stored config is cleared and replaced only when parse
            // does not throw.
            AdConfigManager.parse(parserJson);
            AdConfigPreferences.getInstance(context.getApplicationContext()).clearConfig();
            AdConfigPreferences.getInstance(context.getApplicationContext()).saveConfig(parserJson);
            AdReportTracker.report(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AdConfigManager.getAdConfigMap();
    }
}
