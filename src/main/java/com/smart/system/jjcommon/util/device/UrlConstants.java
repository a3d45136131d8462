package com.smart.system.jjcommon.util.device;

/**
 * Base URL of the ad server. The system property "jjcommon.ad.server" sets it; the default is the
 * stand-in server on this machine.
 */
public class UrlConstants {
    public static String RELEASE_URL = System.getProperty("jjcommon.ad.server", "http://localhost:8730");
    public static String TEST_URL = System.getProperty("jjcommon.ad.server", "http://localhost:8730");
}
