package com.tordaza.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Launch (session) id, device id and the consent answer, kept in the "TordaZa" preferences.
 */
public final class AppLaunchTracker {
    private static String sessionId;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("TordaZa", Context.MODE_PRIVATE);
    }

    public static String getSessionId(Context context) {
        return sessionId;
    }

    /** Starts a new session id; the one before it becomes prevAppSessionID. */
    public static void newSession(Context context) {
        SharedPreferences prefs = prefs(context);
        String previous = prefs.getString("appSessionID", null);
        sessionId = UUID.randomUUID().toString();
        prefs.edit().putString("prevAppSessionID", previous).putString("appSessionID", sessionId).apply();
    }

    /** Records that the consent question was answered (the answer itself is applied by the caller). */
    public static void handleConsentResponse(Context context) {
        prefs(context).edit().putBoolean("consentAnswered", true).apply();
    }

    public static boolean isConsentAnswered(Context context) {
        return prefs(context).getBoolean("consentAnswered", false);
    }

    public static String getDeviceId(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", id).apply();
        }
        return id;
    }
}
