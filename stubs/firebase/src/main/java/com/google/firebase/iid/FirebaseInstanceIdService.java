// Plain stand-in for Firebase Cloud Messaging, which is not served here. Nothing is delivered by
// a real push service: a test plays that part by calling the service methods itself.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() { }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
