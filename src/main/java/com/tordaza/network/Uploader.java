/*
 * Owns a Volley RequestQueue, started in the constructor with no cache, and builds each upload
 * request with its listeners; what the requests send is defined in their own classes. TordaZa's
 * crash handler writes crash files under the same directory crashDir returns, and sendCrashLogs
 * picks them up each time recording starts. A ".crash" file is queued once and renamed to ".sent";
 * a ".sent" file found on a later run goes to the backup endpoint instead. onSessionSuccess
 * deletes every file whose name starts with the session id followed by a dot.
 */
package com.tordaza.network;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.tordaza.database.EventDatabase;
import com.tordaza.networkmodels.upload.CrashLogUploadInfo;
import com.tordaza.networkmodels.upload.ScreenUploadInfo;
import com.tordaza.utilities.AppLaunchTracker;
import com.tordaza.utilities.LogUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Level;

/**
 * Sends the SDK's uploads to the server URL: session start (baseUrl + "/session"), crash logs
 * ("/crashlog", a retried file to "/crashlog/backup") and zipped screens with their events ("/upload").
 * Crash files live in files/tordaza_crash as "sessionId.crash", and "sessionId.sent" once one attempt
 * went out without clearing them.
 */
public final class Uploader {
    public final Application application;
    public final String baseUrl;
    public final String deviceId;
    public final RequestQueue queue;
    public final File crashDir;

    public Uploader(Application application, String baseUrl, String deviceId) {
        this.application = application;
        this.baseUrl = baseUrl;
        this.deviceId = deviceId;
        this.crashDir = crashDir(application);
        // NoCache keeps nothing on disk, and HurlStack sends through HttpURLConnection; start()
        // launches the dispatcher threads, so added requests run right away.
        this.queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        this.queue.start();
    }

    public static File crashDir(Context context) {
        // Static so the crash handler can find the directory without an Uploader instance.
        return new File(context.getFilesDir(), "tordaza_crash");
    }

    /** Removes the crash files of that session id. */
    public static void onSessionSuccess(Uploader uploader, String sessionId) {
        File[] files = uploader.crashDir.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Matching the dot as well keeps session "s1" from deleting "s10.crash".
            if (file.getName().startsWith(sessionId + ".")) file.delete();
        }
    }

    public void startSession() {
        String sessionId = AppLaunchTracker.getSessionId(application);
        queue.add(new DeviceInfoRequest(this, baseUrl + "/session", new SessionSuccessListener(this, sessionId),
                new SessionFailureListener(), deviceId, application));
    }

    /** Sends every crash file left by an earlier session. */
    public void sendCrashLogs() {
        File[] files = crashDir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName();
            // Everything before the last dot is the session id: "abc.def.crash" gives "abc.def".
            String sessionId = name.substring(0, name.lastIndexOf('.'));
            byte[] data;
            try {
                // An unreadable file is logged and skipped, and stays in place for the next run.
                data = Files.readAllBytes(file.toPath());
            } catch (Exception e) {
                LogUtils.logger.log(Level.SEVERE, "crash log unreadable: " + e.getMessage());
                continue;
            }
            CrashLogUploadInfo info = new CrashLogUploadInfo(deviceId);
            if (name.endsWith(".crash")) {
                queue.add(new CrashLogUploadRequest(baseUrl + "/crashlog", new SessionSuccessListener(this, sessionId),
                        new SessionFailureListener(), sessionId + ".txt", data, info, application));
                // Renamed right after queueing, before any reply. On the next run it goes to the
                // backup endpoint, unless onSessionSuccess has removed it by then.
                file.renameTo(new File(crashDir, sessionId + ".sent"));
            } else {
                queue.add(new CrashLogBackupUploadRequest(baseUrl + "/crashlog/backup", new ScreenUploadSuccessListener(this, sessionId),
                        new ScreenUploadFailureListener(), sessionId + ".txt", data, info, application));
            }
        }
    }

    public void sendZip(String sessionKey, byte[] zip, ScreenUploadInfo info, EventDatabase database, byte[] key, byte[] iv) {
        // The listener gets the session id current at send time, while the file is named after the
        // segment's session key.
        String sessionId = AppLaunchTracker.getSessionId(application);
        queue.add(new ZipUploadRequest(baseUrl + "/upload", new EventsUploadSuccessListener(this, sessionId, database, sessionKey),
                new EventsUploadFailureListener(), sessionKey + ".zip", zip, info, application, database, sessionKey, key, iv));
    }
}
