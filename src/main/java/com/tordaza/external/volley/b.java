package com.tordaza.external.volley;

import com.android.volley.Cache;

/**
 * Cache entry (adapter over com.android.volley.Cache.Entry).
 */
public class b extends Cache.Entry
{
    public b(Cache.Entry entry)
    {
        data = entry.data;
        etag = entry.etag;
        serverDate = entry.serverDate;
        lastModified = entry.lastModified;
        ttl = entry.ttl;
        softTtl = entry.softTtl;
        responseHeaders = entry.responseHeaders;
        allResponseHeaders = entry.allResponseHeaders;
    }
}
