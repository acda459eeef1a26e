// Plain stand-in for Firebase Cloud Messaging, which is not served here. Nothing is delivered by
// a real push service: a test plays that part by calling the service methods itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) { }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
