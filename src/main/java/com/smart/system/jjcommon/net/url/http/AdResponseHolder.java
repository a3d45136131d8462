/*
 * Makes one blocking HTTP call per execute with HttpURLConnection. Both connect and read have a 10
 * s limit. A non-null body switches the call to a JSON POST, and the response body is read only
 * for a 2xx status. The connection is always released in finally, and any IOException becomes an
 * AdRequestException naming the URL. BaseAdRequest uses it for GETs and BaseLogRequest for POSTs.
 */
package com.smart.system.jjcommon.net.url.http;

import com.smart.system.jjcommon.net.url.AdRequestException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP exchange with the ad server. Blocks, so call it off the main thread.
 */
public class AdResponseHolder {
    /**
     * Used for both the connect and the read timeout, so a server that stops answering fails the
     * call instead of holding the thread.
     */
    private static final int TIMEOUT_MILLIS = 10 * 1000;

    public static class ResponseEntry {
        /**
         * True for a 2xx answer.
         */
        public boolean success;
        /**
         * The answer's body; null unless success.
         */
        public String body;
    }

    /**
     * Sends a GET to url, or a POST of postBody (JSON) when it is not null.
     */
    public static ResponseEntry execute(String url, String postBody) throws AdRequestException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // A null body leaves HttpURLConnection's default method, GET, with no output stream
            // opened.
            if (postBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(postBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            ResponseEntry entry = new ResponseEntry();
            // Integer division groups status codes by hundreds: 200/100 and 204/100 are 2, so they
            // count as success, while 302/100 = 3 and 404/100 = 4 do not.
            entry.success = connection.getResponseCode() / 100 == 2;
            if (entry.success) {
                // On a non-2xx answer the body is not read and stays null. BaseAdRequest then
                // throws, and BaseLogRequest gets the entry as is.
                entry.body = read(connection.getInputStream());
            }
            return entry;
        } catch (IOException e) {
            // Covers a malformed URL, a timeout and a dropped connection alike, and keeps the
            // cause for the log.
            throw new AdRequestException("request failed: " + url, e);
        } finally {
            if (connection != null) {
                // Runs after the entry is built and on every failure path, so no connection
                // outlives the call.
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        // try-with-resources closes the response stream even when a read throws part way.
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns the byte count, or -1 at end of stream, so only filled bytes are
            // copied.
            for (int count; (count = input.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, count);
            }
            // Decodes once at the end, so a multi-byte UTF-8 character split across two 4096-byte
            // reads is not broken.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
