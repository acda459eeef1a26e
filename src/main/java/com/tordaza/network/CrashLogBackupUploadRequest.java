/*
 * Builds a multipart upload of one crash log, sent as a text/plain file part, together with
 * identifying headers. It fills the two MultipartRequest hooks: getDataParts supplies the single
 * file part and getUploadHeaders supplies the header map. Success and failure go to the
 * screen-upload listener types.
 */
package com.tordaza.network;

import android.app.Application;
import android.content.Context;

import com.tordaza.external.volley.toolbox.DataPart;
import com.tordaza.external.volley.toolbox.MultipartRequest;
import com.tordaza.networkmodels.upload.CrashLogUploadInfo;
import com.tordaza.utilities.AppLaunchTracker;

import java.util.HashMap;

public final class CrashLogBackupUploadRequest extends MultipartRequest
{
    public final String fileName;
    public final byte[] fileData;
    public final CrashLogUploadInfo deviceInfo;
    public final Context context;

    /**
     * Takes ScreenUploadSuccessListener and ScreenUploadFailureListener, where
     * CrashLogUploadRequest takes the session listeners; apart from that the two classes match
     * line for line.
     */
    public CrashLogBackupUploadRequest(String url, ScreenUploadSuccessListener listener, ScreenUploadFailureListener errorListener,
                                String fileName, byte[] fileData, CrashLogUploadInfo deviceInfo, Application context)
    {
        super(url, listener, errorListener);
        this.fileName = fileName;
        this.fileData = fileData;
        this.deviceInfo = deviceInfo;
        this.context = context;
    }

    @Override
    public final HashMap<String, DataPart> getDataParts()
    {
        HashMap<String, DataPart> params = new HashMap<>();
        params.put("crashLogMultipartFile", new DataPart(fileName, fileData, "text/plain"));
        return params;
    }

    @Override
    public final HashMap<String, String> getUploadHeaders()
    {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("deviceId", deviceInfo.deviceId);
        // The session id, package name and upload time are read each time headers are built, not
        // when the request is constructed.
        headers.put("appSessionId", AppLaunchTracker.getSessionId(context));
        headers.put("appPackage", context.getPackageName());
        headers.put("platform", "1");
        headers.put("rv", "1.5.5");
        headers.put("uploadTime", String.valueOf(System.currentTimeMillis()));
        return headers;
    }
}
