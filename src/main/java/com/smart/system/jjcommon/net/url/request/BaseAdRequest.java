package com.smart.system.jjcommon.net.url.request;

import android.content.Context;

import com.smart.system.jjcommon.net.url.AdRequestException;
import com.smart.system.jjcommon.net.url.http.AdResponseHolder;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * A GET request to the ad server whose answer the subclass parses.
 */
public abstract class BaseAdRequest {
    protected final Context context;
    protected List<NameValuePair> params;

    public BaseAdRequest(Context context) {
        this.context = context;
    }

    /**
     * The URL to request.
     */
    protected abstract String getUrl() throws AdRequestException;

    protected abstract Object parseResponse(String response) throws AdRequestException;

    /**
     * Sends the request and returns what parseResponse makes of the answer. Blocks, so call it off
     * the main thread.
     */
    public Object request() throws AdRequestException {
        String url = getUrl();
        AdResponseHolder.ResponseEntry entry = AdResponseHolder.execute(url, null);
        if (!entry.success) {
            throw new AdRequestException("request refused: " + url);
        }
        return parseResponse(entry.body);
    }
}
