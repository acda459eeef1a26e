/*
 * Sends a request whose payload travels only in headers: device id, session id, a JSON description
 * of the device, and the app package. Volley asks for the headers through getHeaders when sending.
 * It calls parseNetworkResponse to turn the response bytes into a String with cache metadata, then
 * deliverResponse to pass that String to the listener. The response object the listener receives
 * is therefore always the decoded body text.
 */
package com.tordaza.network;

import android.app.Application;
import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.tordaza.networkmodels.upload.DeviceInfoBuilder;
import com.tordaza.utilities.AppLaunchTracker;
import com.tordaza.utilities.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public final class DeviceInfoRequest extends Request<Object>
{
    public final Response.Listener<Object> listener;
    public final Uploader uploader;
    public final String deviceId;
    public final Context context;

    public DeviceInfoRequest(Uploader uploader, String url, Response.Listener<Object> listener,
                             Response.ErrorListener errorListener,
                             String deviceId, Application context)
    {
        super(url, errorListener);
        this.uploader = uploader;
        this.listener = listener;
        this.deviceId = deviceId;
        this.context = context;
    }

    @Override
    protected final void deliverResponse(Object response)
    {
        listener.onResponse(response);
    }

    @Override
    public final Map<String, String> getHeaders()
    {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("deviceId", deviceId);
        headers.put("appSessionId", AppLaunchTracker.getSessionId(context));
        // The device description is rebuilt on every getHeaders call. When JsonUtils returns null,
        // the deviceInfo header is left out rather than sent empty.
        String jsonRequest = JsonUtils.toJson(new DeviceInfoBuilder().build(context));
        if(jsonRequest != null)
            headers.put("deviceInfo", jsonRequest);
        headers.put("appPackage", context.getPackageName());
        return headers;
    }

    @Override
    protected final Response<Object> parseNetworkResponse(NetworkResponse response)
    {
        String body;
        try {
            // Decodes with the charset named in the Content-Type header; Volley's parseCharset
            // falls back to ISO-8859-1 when none is declared.
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // fall back to the platform charset when the declared one is unknown
            body = new String(response.data);
        }
        // Cache metadata comes from the response's caching headers and lets Volley's cache store
        // the body text.
        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
        return Response.success(body, cacheEntry);
    }
}
