/*
 * Turns incoming push data messages into a system notification that opens PushActivity.
 * onMessageReceived reads four string values from the data payload and passes them to
 * sendNotification. sendNotification drops the message unless its merchant id matches the one
 * saved in preferences and its type is "1", "2" or "3". It then builds a notification on the
 * default channel, creating that channel first on Android 8.0 and later, and posts it. A payload
 * that only has a notification part is logged and produces nothing here.
 */
package com.torsavik.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torsavik.data.Common;
import com.torsavik.zort.PushActivity;
import com.torsavik.zort.R;

public class ZortFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = ZortFirebaseMessagingService.class.getSimpleName();
    private NotificationUtils notificationUtils;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages carrying a data payload lead to a notification; the values go on in the
        // order message, type, id, merchant.
        if (remoteMessage.getData().size() > 0) {
            String detailmessage = remoteMessage.getData().get("message").toString();
            String notitype = remoteMessage.getData().get("notitype").toString();
            String merchantid = remoteMessage.getData().get("merchantid").toString();
            String notiid = remoteMessage.getData().get("notiid").toString();
            sendNotification(detailmessage,notitype,notiid,merchantid);

        }
        if (remoteMessage.getNotification() != null) {
            // A notification-only payload just has its body logged; no notification is built for
            // it.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }
    private void sendRegistrationToServer(String token) {
    }
    private void sendNotification(String detailmessage, String notitype, String notiid, String merchantid) {

        // Only notify for the merchant currently stored in preferences
        String strMerchant = "" + this.getSharedPreferences(Common.PREF_STRING,
                this.MODE_PRIVATE).getInt(Common.ZORT_MERCHANTID, 0);
        // The stored id is an int turned into text, and it is "0" when none is stored. So a
        // merchantid of "12" matches a stored 12, and any other value ends the method silently.
        if (!strMerchant.equalsIgnoreCase(merchantid)) return;

        if (notitype.equalsIgnoreCase("1") || notitype.equalsIgnoreCase("2") || notitype.equalsIgnoreCase("3")) {
            Intent intent = new Intent(this, PushActivity.class);
            intent.putExtra("notitype", notitype);
            intent.putExtra("notification_id", notiid);
            // A unique action per message makes each intent distinct. Without it, getActivity with
            // request code 0 would match and reuse an earlier pending intent and its old extras.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            PendingIntent pendingIntent = PendingIntent.getActivity(this,0, intent, PendingIntent.FLAG_IMMUTABLE);

            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(detailmessage)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setPriority(4)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelNamestr = getString(R.string.default_notification_channel_name);
                NotificationChannel channel = new NotificationChannel(channelId,
                        channelNamestr,
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // The id is always 0, so each new notification replaces the one already shown instead
            // of stacking.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}
