/*
 * Logs a failed screen or crash-log backup upload at SEVERE level with the error message. Unlike
 * the events failure listener, it prints no stack trace.
 */
package com.tordaza.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordaza.utilities.LogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class ScreenUploadFailureListener implements Response.ErrorListener
{
    @Override
    public final void onErrorResponse(VolleyError error)
    {
        Logger logger = LogUtils.logger;
        logger.log(Level.SEVERE, "<<< CUF >>>");
        logger.log(Level.SEVERE, "REASON  : error " + error.getMessage());
    }
}
