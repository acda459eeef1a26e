/*
 * Sets up the SDK on first use. startRecording reads the server URL from manifest meta-data and
 * hashes the app key with SHA-256 into two 16-byte halves. It builds the Uploader and
 * RecordingManager over a shared EventDatabase, installs a crash handler, and then either opens
 * the consent screen or starts recording. The static application field guards against a second
 * setup, and consentOptOut and the crash handler read it later, so neither does useful work before
 * startRecording ran. The user identifier is static state read when a segment's events JSON is
 * built.
 */
package com.tordaza;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tordaza.database.EventDatabase;
import com.tordaza.network.Uploader;
import com.tordaza.services.recording.RecordingManager;
import com.tordaza.ui.UEConsentActivity;
import com.tordaza.utilities.AppLaunchTracker;
import com.tordaza.utilities.LogUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.logging.Level;

/**
 * Entry point of the recording SDK. The server URL is the manifest meta-data "com.tordaza.server_url";
 * the consent answer and the opt-out are kept in the "TordaZa" preferences.
 */
public final class TordaZa {
    /**
     * Set once by startRecording; null means the SDK was never set up, which consentOptOut checks.
     */
    private static Application application;
    /**
     * Volatile so a value set on one thread is seen by the thread that builds the events JSON.
     */
    private static volatile String userIdentifier;
    private static boolean crashHandlerInstalled;

    /** Sets up the SDK once per Application; asks for consent if it was never answered, else starts unless opted out. */
    public static void startRecording(Context context, String appKey) {
        Application app = (Application) context.getApplicationContext();
        // Compares the Application rather than the passed context, so calls from several
        // activities of the same app set up only once.
        if (app == application) return;
        application = app;
        String serverUrl = null;
        try {
            serverUrl = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("com.tordaza.server_url");
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logger.log(Level.SEVERE, "no server url: " + e.getMessage());
        }
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("SHA-256").digest(appKey.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Uploader uploader = new Uploader(app, serverUrl, AppLaunchTracker.getDeviceId(app));
        // The 32-byte digest is split in two: bytes 0 to 15 go in as the key and bytes 16 to 31 as
        // the iv, and the manager hands both to each zip upload.
        RecordingManager manager = new RecordingManager(app, new EventDatabase(app), uploader,
                Arrays.copyOfRange(hash, 0, 16), Arrays.copyOfRange(hash, 16, 32));
        // Installed before the consent branch, so crashes are written even while consent is
        // pending or after an opt-out.
        installCrashHandler();
        // With no stored answer the consent activity opens and the manager is not started;
        // NEW_TASK is required because the start comes from an application context, not an
        // activity.
        if (!AppLaunchTracker.isConsentAnswered(app)) {
            app.startActivity(new Intent(app, UEConsentActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (!app.getSharedPreferences("TordaZa", Context.MODE_PRIVATE).getBoolean("consentOptOut", false)) {
            manager.start();
        }
    }

    /** Kept for the events JSON; never throws. */
    public static void setUserIdentifier(String id) {
        userIdentifier = id;
    }

    public static String getUserIdentifier() {
        return userIdentifier;
    }

    /** Remembers the opt-out and stops recording. */
    public static void consentOptOut() {
        if (application == null) return;
        application.getSharedPreferences("TordaZa", Context.MODE_PRIVATE).edit().putBoolean("consentOptOut", true).apply();
        RecordingManager manager = RecordingManager.getInstance();
        if (manager != null) manager.stop();
    }

    // Writes the trace of an uncaught exception to files/tordaza_crash/<sessionId>.crash, then chains on.
    private static void installCrashHandler() {
        if (crashHandlerInstalled) return;
        crashHandlerInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                File dir = Uploader.crashDir(application);
                dir.mkdirs();
                File file = new File(dir, AppLaunchTracker.getSessionId(application) + ".crash");
                // Append mode: a second crash under the same session id adds its trace to the same
                // file.
                try (PrintWriter writer = new PrintWriter(new FileWriter(file, true))) {
                    throwable.printStackTrace(writer);
                }
            } catch (Exception ignored) {
            }
            // Passing the exception on keeps the platform's normal crash handling after the file
            // is written.
            if (previous != null) previous.uncaughtException(thread, throwable);
        });
    }
}
