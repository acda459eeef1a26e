/*
 * On a successful upload, logs at INFO level and reports the session id it was built with to
 * Uploader.onSessionSuccess. CrashLogBackupUploadRequest takes this class as its success listener.
 */
package com.tordaza.network;

import com.android.volley.Response;
import com.tordaza.utilities.LogUtils;

import java.util.logging.Level;

public final class ScreenUploadSuccessListener implements Response.Listener<Object>
{
    public final Uploader uploader;
    public final  String sessionId;

    public ScreenUploadSuccessListener(Uploader uploader, String sessionId)
    {
        this.uploader = uploader;
        this.sessionId = sessionId;
    }

    @Override
    public final void onResponse(Object response)
    {
        LogUtils.logger.log(Level.INFO, "<<< CUS >>>");
        Uploader.onSessionSuccess(uploader, sessionId);
    }
}
