package com.smart.system.jjcommon.net.url.request;

import android.content.Context;

import com.smart.system.jjcommon.net.url.AdRequestException;
import com.smart.system.jjcommon.net.url.http.AdResponseHolder;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * A POST of report data to the ad server.
 */
public abstract class BaseLogRequest {
    protected final Context mContext;
    protected List<NameValuePair> params;

    public BaseLogRequest(Context context) {
        mContext = context;
    }

    /**
     * The URL to post to.
     */
    protected abstract String getUrl() throws AdRequestException;

    protected abstract Object parseUploadResult(AdResponseHolder.ResponseEntry responseEntry) throws AdRequestException;

    /**
     * Posts body and returns what parseUploadResult makes of the answer. Blocks, so call it off the
     * main thread.
     */
    public Object upload(String body) throws AdRequestException {
        return parseUploadResult(AdResponseHolder.execute(getUrl(), body));
    }
}
