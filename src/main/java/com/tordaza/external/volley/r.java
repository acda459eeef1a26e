package com.tordaza.external.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Request (adapter over com.android.volley.Request): a(Object) delivers the response, f() gives the
 * headers and a(o) parses the network response.
 */
public abstract class r extends Request<Object>
{
    public r(String url, t errorListener)
    {
        super(url, error -> errorListener.a(new y(error)));
    }

    protected r(int method, String url, t errorListener)
    {
        super(method, url, error -> errorListener.a(new y(error)));
    }

    public abstract void a(Object response);

    public abstract v a(o response);

    public HashMap f()
    {
        return new HashMap();
    }

    @Override
    public Map<String, String> getHeaders()
    {
        return f();
    }

    @Override
    protected final void deliverResponse(Object response)
    {
        a(response);
    }

    @Override
    protected final Response<Object> parseNetworkResponse(NetworkResponse response)
    {
        v parsed = a(new o(response));
        return Response.success(parsed.result, parsed.cacheEntry);
    }
}
