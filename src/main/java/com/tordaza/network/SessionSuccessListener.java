/*
 * On a successful upload, logs at INFO level and passes its stored session id to
 * Uploader.onSessionSuccess. It is the success listener that CrashLogUploadRequest takes.
 */
package com.tordaza.network;

import com.android.volley.Response;
import com.tordaza.utilities.LogUtils;

import java.util.logging.Level;

public final class SessionSuccessListener implements Response.Listener<Object>
{
    public final  Uploader uploader;
    public final  String sessionId;

    public SessionSuccessListener(Uploader uploader, String sessionId)
    {
        this.uploader = uploader;
        this.sessionId = sessionId;
    }

    @Override
    public final void onResponse(Object response)
    {
        LogUtils.logger.log(Level.INFO, "<<< AUS >>>");
        Uploader.onSessionSuccess(uploader, sessionId);
    }
}
