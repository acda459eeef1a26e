package com.tordaza.network;

import com.tordaza.external.volley.t;
import com.tordaza.external.volley.y;
import com.tordaza.utilities.LogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Failure callback for a screen upload; only logs, with no retry or cleanup here.
 */
public final class ScreenUploadFailureListener implements t
{
    @Override
    public final void a(y error)
    {
        Logger logger = LogUtils.logger;
        logger.log(Level.SEVERE, "<<< CUF >>>");
        // The error message may be null, which then prints as "null".
        logger.log(Level.SEVERE, "REASON  : error " + error.getMessage());
    }
}
