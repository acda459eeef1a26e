package com.tordaza.external.volley;

import com.android.volley.NetworkResponse;

import java.util.Map;

/**
 * Network response (adapter over com.android.volley.NetworkResponse): a is the body, b the headers.
 */
public class o extends NetworkResponse
{
    public final byte[] a;
    public final Map<String, String> b;

    public o(NetworkResponse response)
    {
        super(response.statusCode, response.data, response.notModified, response.networkTimeMs, response.allHeaders);
        this.a = response.data;
        this.b = response.headers;
    }
}
