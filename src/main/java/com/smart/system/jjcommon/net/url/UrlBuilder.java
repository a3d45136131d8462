/*
 * Builds request URLs from a base address, a path, a fixed set of device parameters and optional
 * caller parameters. The base is the release or test address depending on DebugEnvironment. Every
 * parameter list passes through encodeParams, which drops empty values before URL-encoding in
 * UTF-8.
 */
package com.smart.system.jjcommon.net.url;

import android.content.Context;
import android.text.TextUtils;

import com.smart.system.jjcommon.log.DebugEnvironment;
import com.smart.system.jjcommon.util.common.DeviceNames;
import com.smart.system.jjcommon.util.device.DeviceInfo;
import com.smart.system.jjcommon.util.device.UrlConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class UrlBuilder {
	private static String getBaseUrl() {
		String baseUrl = UrlConstants.RELEASE_URL;
		if (DebugEnvironment.isTestModeEnabled()) {
			baseUrl = UrlConstants.TEST_URL;
		}

		return baseUrl;
	}

	public static String getDeviceId(Context context) {
		return DeviceInfo.getOverrideDeviceId(context);
	}

	/**
	 * The common parameters are appended straight after path with no separator, so path must end
	 * where the query begins. Caller parameters follow after an "&".
	 */
	public static String buildUrl(Context context, String path, List<NameValuePair> queryParams) {
		String url = getBaseUrl();
		url += path;
		url += buildCommonParams(context);

		if (queryParams != null && queryParams.size() > 0) {
			url = url + "&" + encodeParams(queryParams, "utf-8");
		}
		return url;
	}

	/**
	 * url参数编码.
	 */
	private static String encodeParams(List<? extends NameValuePair> params, String charset) {
		// Null pairs and pairs whose value is null or empty are dropped. The rest are joined as
		// name=value pairs by URLEncodedUtils.
		ArrayList<NameValuePair> filteredParams = new ArrayList<NameValuePair>();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (pair != null) {
					if (!TextUtils.isEmpty(pair.getValue())) {
						filteredParams.add(pair);
					}
				}
			}
		}
		return URLEncodedUtils.format(filteredParams, charset);
	}

	/**
	 * 创建公共参数.
	 */
	private static String buildCommonParams(Context context) {
		// Each device value is collected as a name/value pair. An empty one, such as a blank
		// channel, is left out by encodeParams, so its name never appears in the URL.
		List<NameValuePair> commonParams = new ArrayList<NameValuePair>();
		commonParams.add(new BasicNameValuePair("dn", DeviceNames.getModel()));
		commonParams.add(new BasicNameValuePair("d", String.valueOf(android.os.Build.VERSION.SDK_INT)));
		commonParams.add(new BasicNameValuePair("ch",DeviceInfo.getChannel(context)));
		Locale locale = Locale.getDefault();
		commonParams.add(new BasicNameValuePair("lan", locale.getLanguage()));
		commonParams.add(new BasicNameValuePair("mcc", DeviceInfo.getNetworkType(context)));
		// The "f" value is a fixed number, the same for every request.
		commonParams.add(new BasicNameValuePair("f", String.valueOf(8020000)));
		return encodeParams(commonParams, "utf-8");
	}

}
