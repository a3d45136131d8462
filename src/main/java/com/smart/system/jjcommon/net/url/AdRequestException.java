package com.smart.system.jjcommon.net.url;

/**
 * A request to the ad server that could not be made or answered.
 */
public class AdRequestException extends Exception {

    public AdRequestException(String message) {
        super(message);
    }

    public AdRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
