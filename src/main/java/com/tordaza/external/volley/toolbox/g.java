package com.tordaza.external.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.tordaza.external.volley.b;
import com.tordaza.external.volley.o;

import java.util.Map;

/**
 * Header parsing (adapter over com.android.volley.toolbox.HttpHeaderParser).
 */
public final class g
{
    /** Charset name from the Content-Type header, ISO-8859-1 when none is given. */
    public static String a(Map<String, String> headers)
    {
        return HttpHeaderParser.parseCharset(headers);
    }

    /** Cache entry from the response headers, null when the response may not be cached. */
    public static b a(o response)
    {
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        return entry == null ? null : new b(entry);
    }
}
