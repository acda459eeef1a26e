/*
 * Builds a multipart upload of one crash log under the crashLogMultipartFile field, with device,
 * session, package, platform and version headers. getDataParts and getUploadHeaders fill the
 * MultipartRequest hooks. Outcomes go to the session listeners, so a success reaches
 * Uploader.onSessionSuccess through SessionSuccessListener.
 */
package com.tordaza.network;

import android.app.Application;
import android.content.Context;

import com.tordaza.external.volley.toolbox.DataPart;
import com.tordaza.external.volley.toolbox.MultipartRequest;
import com.tordaza.networkmodels.upload.CrashLogUploadInfo;
import com.tordaza.utilities.AppLaunchTracker;

import java.util.HashMap;

public final class CrashLogUploadRequest extends MultipartRequest
{
    public final String fileName;
    public final byte[] fileData;
    public final CrashLogUploadInfo deviceInfo;
    public final Context context;

    /**
     * Differs from CrashLogBackupUploadRequest only in taking SessionSuccessListener and
     * SessionFailureListener as its callbacks.
     */
    public CrashLogUploadRequest(String url, SessionSuccessListener listener, SessionFailureListener errorListener,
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
        headers.put("appSessionId", AppLaunchTracker.getSessionId(context));
        headers.put("appPackage", context.getPackageName());
        headers.put("platform", "1");
        headers.put("rv", "1.5.5");
        // uploadTime is the current epoch time in milliseconds as a decimal string, taken when the
        // headers are built.
        headers.put("uploadTime", String.valueOf(System.currentTimeMillis()));
        return headers;
    }
}
