package com.tordaza.external.volley;

/**
 * Error listener (adapter over com.android.volley.Response.ErrorListener).
 */
public interface t
{
    void a(y error);
}
