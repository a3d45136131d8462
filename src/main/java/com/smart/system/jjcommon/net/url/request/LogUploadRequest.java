/*
 * Builds the signed parameter list for the log upload request and turns the HTTP result into a
 * Boolean. The constructor signs device id, timestamp and build version, and adds the SIM card
 * count. getUrl joins the parameters onto the log API path, and the upload result is simply the
 * response entry's success flag.
 */
package com.smart.system.jjcommon.net.url.request;

import android.content.Context;

import com.smart.system.jjcommon.R;
import com.smart.system.jjcommon.log.AdLogger;
import com.smart.system.jjcommon.net.url.AdRequestException;
import com.smart.system.jjcommon.net.url.UrlBuilder;
import com.smart.system.jjcommon.net.url.http.AdResponseHolder;
import com.smart.system.jjcommon.util.common.SignUtils;
import com.smart.system.jjcommon.util.common.SimUtils;
import com.smart.system.jjcommon.util.device.DeviceInfo;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class LogUploadRequest extends BaseLogRequest {

    public LogUploadRequest(Context context) {
        super(context);

        AdLogger.i("LogUploadPostService", "LogUploadPostService -> ");
        long timestamp = System.currentTimeMillis();
        String deviceId = UrlBuilder.getDeviceId(context);
        // The signature covers the device id from UrlBuilder, the timestamp and DeviceInfo's build
        // version, which falls back to a built-in default when none was set.
        String signMsg = deviceId + "&" + timestamp + "&" + DeviceInfo.getBuildVersion();
        String signature = SignUtils.sign(signMsg);
        params = new ArrayList<>();
        params.add(new BasicNameValuePair("v", deviceId));
        params.add(new BasicNameValuePair("shv", "4.8.2"));
        params.add(new BasicNameValuePair("t", String.valueOf(timestamp)));
        params.add(new BasicNameValuePair("s", signature.toUpperCase()));
        // The SIM count is sent unsigned, as "n", after the signature parameter.
        int cardCount = SimUtils.getSimCount(mContext);
        params.add(new BasicNameValuePair("n", String.valueOf(cardCount)));

    }

    @Override
    protected Object parseUploadResult(AdResponseHolder.ResponseEntry responseEntry) throws AdRequestException {
        return isUploadSuccessful(responseEntry);
    }

    @Override
    protected String getUrl() throws AdRequestException {
        return UrlBuilder.buildUrl(mContext, mContext.getString(R.string.smart_ads_api_log_path), params);
    }

    /**
     * Only the success flag is read, and it comes back as a boxed Boolean to fit the Object return
     * of parseUploadResult.
     */
    protected Boolean isUploadSuccessful(AdResponseHolder.ResponseEntry httpResponse) throws AdRequestException {
        return httpResponse.success;
    }

}
