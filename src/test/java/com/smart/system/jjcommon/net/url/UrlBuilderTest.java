/*
 * Checks the URLs UrlBuilder.buildUrl makes: the base URL and path, then the common parameters
 * ending with f, then the extra ones, plus the channel and device id it adds.
 */
package com.smart.system.jjcommon.net.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.smart.system.jjcommon.util.device.DeviceInfo;
import com.smart.system.jjcommon.util.device.UrlConstants;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {

    @Test
    public void commonParamsFollowThePathExtraParamsFollowAnAmpersandAndEmptyValuesAreDropped() {
        String releaseUrl = UrlConstants.RELEASE_URL;
        String testUrl = UrlConstants.TEST_URL;
        // Both base fields are static and shared, so they point at one local address for this test
        // and are restored in finally.
        UrlConstants.RELEASE_URL = UrlConstants.TEST_URL = "http://localhost:1";
        try {
            Context context = RuntimeEnvironment.getApplication();
            List<NameValuePair> params = Arrays.asList(new BasicNameValuePair("aid", "10086"),
                    new BasicNameValuePair("empty", ""), new BasicNameValuePair("none", null), new BasicNameValuePair("m", "a b&c"));
            String url = UrlBuilder.buildUrl(context, "/ads/spot?", params);
            assertTrue(url, url.startsWith("http://localhost:1/ads/spot?dn="));
            // Form encoding turns the space into + and the ampersand into %26.
            assertTrue(url, url.endsWith("&f=8020000&aid=10086&m=a+b%26c"));
            // Empty and null values are left out entirely, not sent as empty pairs.
            assertFalse(url, url.contains("empty") || url.contains("none") || url.contains("=&"));
            // A null list adds nothing after the common parameters.
            assertTrue(UrlBuilder.buildUrl(context, "/ads/log?", null).endsWith("&f=8020000"));
        } finally {
            UrlConstants.RELEASE_URL = releaseUrl;
            UrlConstants.TEST_URL = testUrl;
        }
    }

    @Test
    public void theChannelParamCarriesTheManifestChannelAndTheDeviceIdIsTheDevicesId() {
        Context context = RuntimeEnvironment.getApplication();
        // The channel value comes from the manifest and sits between other parameters.
        assertTrue(UrlBuilder.buildUrl(context, "/ads/log?", null).contains("&ch=vivo&"));
        assertEquals(DeviceInfo.getDeviceId(context), UrlBuilder.getDeviceId(context));
    }
}
