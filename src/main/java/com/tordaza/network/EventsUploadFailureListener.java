/*
 * Logs a failed events upload at SEVERE level with the error message, then prints the error's
 * stack trace. It deletes nothing, unlike the success listener.
 */
package com.tordaza.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordaza.utilities.LogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class EventsUploadFailureListener implements Response.ErrorListener
{
    @Override
    public final void onErrorResponse(VolleyError error)
    {
        Logger logger = LogUtils.logger;
        logger.log(Level.SEVERE, "<<< SUF >>>");
        logger.log(Level.SEVERE, "REASON  : error " + error.getMessage());
        error.printStackTrace();
    }

}
