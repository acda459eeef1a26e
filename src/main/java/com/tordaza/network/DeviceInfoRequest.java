package com.tordaza.network;

import android.app.Application;
import android.content.Context;

import com.tordaza.external.volley.o;
import com.tordaza.external.volley.r;
import com.tordaza.external.volley.t;
import com.tordaza.external.volley.u;
import com.tordaza.external.volley.v;
import com.tordaza.external.volley.toolbox.g;
import com.tordaza.networkmodels.upload.DeviceInfoBuilder;
import com.tordaza.utilities.AppLaunchTracker;
import com.tordaza.utilities.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Request that sends device details in headers and returns the response body as a string.
 */
public final class DeviceInfoRequest extends r
{
    public final u listener;
    public final Uploader uploader;
    public final String deviceId;
    public final Context context;

    public DeviceInfoRequest(Uploader uploader, String url, u listener,
                             t errorListener,
                             String deviceId, Application context)
    {
        super(url, errorListener);
        this.uploader = uploader;
        this.listener = listener;
        this.deviceId = deviceId;
        this.context = context;
    }

    @Override
    public final void a(Object response)
    {
        // Delivers the parsed body to the listener passed in; the uploader field is not used here.
        listener.a(response);
    }

    @Override
    public final HashMap f()
    {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("deviceId", deviceId);
        headers.put("appSessionId", AppLaunchTracker.getSessionId(context));
        // Device info is serialised on every header build; it is skipped when serialisation yields
        // null rather than sending an empty value.
        String jsonRequest = JsonUtils.toJson(new DeviceInfoBuilder().build(context));
        if(jsonRequest != null)
            headers.put("deviceInfo", jsonRequest);
        headers.put("appPackage", context.getPackageName());
        return headers;
    }

    @Override
    public final v a(o response)
    {
        String body;
        try {
            // Decodes the body with the charset from the response headers.
            body = new String(response.a, g.a(response.b));
        } catch (UnsupportedEncodingException e) {
            // fall back to the platform charset when the declared one is unknown
            body = new String(response.a);
        }
        // Cache entry derived from the response headers, passed along with the body.
        com.tordaza.external.volley.b cacheEntry = g.a(response);
        return new v(body, cacheEntry);
    }
}
