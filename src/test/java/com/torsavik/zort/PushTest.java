/*
 * Drives the app's two Firebase services under Robolectric after a real sign-in against the stub
 * server, feeding them the data a push or a token refresh would carry. signIn runs before each
 * test and keeps the merchant id as text. deliver builds a message for a given merchant, hands it
 * to a newly created messaging service and returns the shadow of the notification manager the
 * service posts to. Tests then read the posted notification and its tap intent, or count what was
 * posted. close() stops the server after each test.
 */
package com.torsavik.zort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.torsavik.data.Common;
import com.torsavik.data.UserAuthen;
import com.torsavik.start.ZortRun;
import com.torsavik.util.ZortFirebaseInstanceIdService;
import com.torsavik.util.ZortFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push: the test plays the push service and calls the two services as it would. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Shop shop;
    private String merchant;

    @Before
    public void signIn() {
        shop = new Shop();
        shop.signIn();
        // Guards the precondition of every test: deliver needs a real, positive merchant id to
        // address messages to.
        assertTrue(UserAuthen.merchantid > 0);
        merchant = "" + UserAuthen.merchantid; // as LOGIN answered; the service reads what sign-in stored
    }

    @After
    public void close() {
        shop.close();
    }

    /**
     * Fills the four data keys with the text "Order <id> paid" (id "71" gives "Order 71 paid") and
     * runs onMessageReceived on a fresh service. It returns the notification manager shadow so
     * callers can count and read what was posted.
     */
    private ShadowNotificationManager deliver(String merchantid, String type, String id) {
        Map<String, String> data = new HashMap<>();
        data.put("message", "Order " + id + " paid");
        data.put("notitype", type);
        data.put("merchantid", merchantid);
        data.put("notiid", id);
        ZortFirebaseMessagingService service =
                Robolectric.buildService(ZortFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data, null));
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void signedInMerchantsMessageNotifiesAndTapLeadsToMain() {
        // Types 1, 2 and 3 are each expected to post, and after every delivery exactly one
        // notification is expected. The ids 71, 72 and 73 keep each round's text and tap extras
        // apart.
        for (String type : new String[] {"1", "2", "3"}) {
            ShadowNotificationManager notifications = deliver(merchant, type, "7" + type);
            assertEquals(1, notifications.size());
            Notification shown = notifications.getNotification(0);
            assertEquals("Order 7" + type + " paid", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            // getSavedIntent returns the Intent inside the notification's PendingIntent, so the
            // tap target is checked without performing it. The id comes back under
            // notification_id, not notiid.
            Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
            assertEquals(PushActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(type, tap.getStringExtra("notitype"));
            assertEquals("7" + type, tap.getStringExtra("notification_id"));
        }

        // Opens PushActivity with a tapped intent; it is expected to finish itself and start
        // MainActivity.
        Activity push = ZortRun.open(shadowOf(deliver(merchant, "1", "9").getNotification(0).contentIntent).getSavedIntent());
        assertTrue(push.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(push).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherMerchantOrOtherTypePostsNothing() {
        // Appending a digit gives a different merchant id (12 becomes 121), so the message belongs
        // to someone else. Type 4 lies outside the three posting types.
        assertEquals(0, deliver(merchant + "1", "1", "5").size());
        assertEquals(0, deliver(merchant, "4", "6").size());
    }

    @Test
    public void tokenRefreshStoresAndBroadcastsTheToken() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> tokens = new ArrayList<>();
        // Registered before the refresh so the registrationComplete broadcast is caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tokens.add(intent.getStringExtra("token"));
            }
        }, new IntentFilter("registrationComplete"));

        // Sets the token the instance id reports, so onTokenRefresh reads token-42.
        FirebaseInstanceId.getInstance().setToken("token-42");
        Robolectric.buildService(ZortFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        // Runs queued main-looper work so the local broadcast reaches the receiver before the list
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("token-42", app.getSharedPreferences(Common.PREF_STRING, Context.MODE_PRIVATE).getString("regId", null));
        // Exactly one broadcast is expected, carrying the same token that was stored under regId.
        assertEquals(List.of("token-42"), tokens);
    }
}
