/*
 * Logs a failed upload at SEVERE level with the error message and changes no state.
 * CrashLogUploadRequest uses it as its error listener.
 */
package com.tordaza.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordaza.utilities.LogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class SessionFailureListener implements Response.ErrorListener
{
    @Override
    public final void onErrorResponse(VolleyError error)
    {
        Logger logger = LogUtils.logger;
        logger.log(Level.SEVERE, "<<< AUF >>>");
        logger.log(Level.SEVERE, "REASON  : error " + error.getMessage());
    }
}
