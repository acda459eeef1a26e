/*
 * Saves the refreshed push-messaging token and then tells the rest of the app about it. When the
 * token changes, it stores the new token under "regId" in the app's private preferences file. It
 * then sends a local "registrationComplete" broadcast with the token under "token". Because the
 * store comes first, a receiver of that broadcast that reads preferences sees the new value.
 */
package com.torsavik.util;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.torsavik.data.Common;

public class ZortFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "ZortFirebaseIdService";
    private static final String TOPIC_GLOBAL = "global";
    static Thread t;
    static final int UPDATE_SUCCESS = 30;
    final int UPDATE_FAIL = 31;

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        storeRegIdInPref(refreshedToken);

        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
    private void storeRegIdInPref(String token) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                Common.PREF_STRING, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        // commit writes synchronously, so the value is saved before the broadcast is sent.
        editor.commit();
    }
}
