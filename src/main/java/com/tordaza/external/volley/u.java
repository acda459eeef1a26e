package com.tordaza.external.volley;

/**
 * Response listener (adapter over com.android.volley.Response.Listener).
 */
public interface u
{
    void a(Object response);
}
