package com.tordaza.external.volley;

/**
 * Parsed response: the result and its cache entry (becomes com.android.volley.Response.success).
 */
public class v
{
    public final Object result;
    public final b cacheEntry;

    public v(Object result, b cacheEntry)
    {
        this.result = result;
        this.cacheEntry = cacheEntry;
    }
}
