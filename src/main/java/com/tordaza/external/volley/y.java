package com.tordaza.external.volley;

import com.android.volley.VolleyError;

/**
 * Request error (adapter over com.android.volley.VolleyError); keeps the real error as its cause.
 */
public class y extends VolleyError
{
    public y(VolleyError error)
    {
        super(error.getMessage(), error);
    }
}
