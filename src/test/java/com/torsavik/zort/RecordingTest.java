/*
 * Exercises the recording SDK end to end under Robolectric with native graphics. The stub server's
 * SdkEndpoints collect session, zip and crash-log requests, and start() points the SDK's
 * server_url meta-data at them. answerConsent signs in, which is expected to launch the consent
 * screen, then presses one of its dialog buttons. Later steps open the web package page and pause
 * it to trigger an upload, or simulate a restart through relaunch. Helpers read the SDK's
 * preferences and event database, decrypt the requestJson header, unzip uploaded frames and
 * measure views on screen. One test feeds crafted JavaScript results straight into the web mask
 * model.
 */
package com.torsavik.zort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tordaza.TordaZa;
import com.tordaza.external.displaycrawler.internal.model.view.WebViewModel;
import com.tordaza.ui.UEConsentActivity;
import com.torsavik.data.UserAuthen;
import com.torsavik.start.ZortRun;
import com.torsavik.stubserver.SdkEndpoints;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The recording SDK as the dashboard starts it, against the stand-in's /sdk endpoints. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingTest {
    /**
     * decrypt also derives the AES key and IV from this value, so it must equal what the SDK is
     * started with.
     */
    private static final String KEY = "YOUR_TORDAZA_APP_KEY"; // the key DashboardFragment starts the SDK with
    private final Application app = RuntimeEnvironment.getApplication();
    private Shop shop;
    private SdkEndpoints sdk;

    @Before
    public void start() {
        shop = new Shop();
        // Tests read the recorded requests from here and set the crash-log status the server
        // answers with.
        sdk = shop.server.sdk;
        // the SDK's server setting (manifest meta-data) points at this stand-in, whatever its port
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.tordaza.server_url", shop.server.base() + "/sdk");
    }

    @After
    public void stop() {
        shop.close();
    }

    @Test
    public void firstStartAsksConsentAndAllowStartsTheSession() {
        answerConsent(AlertDialog.BUTTON_POSITIVE);

        // Waits up to ten seconds because the session request goes out off the main thread;
        // exactly one session is expected after allowing.
        assertTrue(ZortRun.waitFor(() -> sdk.sessions.size() == 1, 10000));
        Map<String, String> headers = sdk.sessions.get(0).headers;
        assertEquals(app.getPackageName(), headers.get("appPackage"));
        assertFalse(headers.get("appSessionId").isEmpty());
        assertEquals(prefs().getString("deviceId", null), headers.get("deviceId"));
        assertTrue(headers.get("deviceInfo").contains("\"sdkInt\":35"));
        // Consent must be persisted so a later start does not ask again.
        assertTrue(prefs().getBoolean("consentAnswered", false));
    }

    @Test
    public void pausedWebScreenUploadsItsMaskedScreenAndTheEncryptedEvents() throws Exception {
        answerConsent(AlertDialog.BUTTON_POSITIVE);
        ActivityController<WebViewActivity> screen = openWebScreen();
        // Advances the main looper two seconds so the SDK records events for the screen; the rows
        // must exist before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(rows("EVENT") > 0);
        // Pausing the screen is what triggers the upload checked below.
        screen.pause();

        assertTrue(ZortRun.waitFor(() -> sdk.zips.size() == 1, 10000));
        SdkEndpoints.Upload zip = sdk.zips.get(0);
        // Frames are keyed by zip entry name, which each event's frame field refers to.
        Map<String, Bitmap> frames = unzip(zip.parts.get("zipMultipartFile").data);
        JSONObject json = new JSONObject(decrypt(zip.headers.get("requestJson")));
        // The identifier joins the user and merchant ids: user 5 and merchant 12 give U5M12.
        assertEquals("U" + UserAuthen.userid + "M" + UserAuthen.merchantid, json.getString("userIdentifier"));
        assertEquals(zip.headers.get("appSessionId"), json.getString("appSessionId"));
        JSONArray events = json.getJSONArray("events");
        // One event is expected per uploaded frame.
        assertEquals(frames.size(), events.length());
        assertTrue(frames.containsKey(events.getJSONObject(0).getString("frame")));
        // After a successful upload both event tables are expected to be emptied.
        assertTrue(ZortRun.waitFor(() -> rows("EVENT") == 0 && rows("EVENTS_JSON") == 0, 5000));

        // the web view's area is painted black, the title text view above it is not
        Rect web = onScreen(screen.get().findViewById(R.id.webview));
        // The title is found by its text. Frame pixels are then read at each view's screen
        // coordinates.
        Rect title = onScreen(titleOf(screen.get()));
        Bitmap frame = frames.get(events.getJSONObject(0).getString("frame"));
        // Checks the centre and a point just inside the bottom-left corner, so the mask must cover
        // the web view's full extent. Rect's right and bottom are exclusive, hence the minus one.
        assertEquals(Color.BLACK, frame.getPixel(web.centerX(), web.centerY()));
        assertEquals(Color.BLACK, frame.getPixel(web.left + 1, web.bottom - 1));
        // One pixel inside the title's top-left must keep its own colour, so the mask must not
        // spill onto the action bar.
        assertNotEquals(Color.BLACK, frame.getPixel(title.left + 1, title.top + 1));
    }

    @Test
    public void cancelRecordsTheOptOutAndNothingIsUploaded() throws Exception {
        // Pressing cancel must store the opt-out at once.
        answerConsent(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs().getBoolean("consentOptOut", false));
        ActivityController<WebViewActivity> screen = openWebScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.pause();
        // relaunch restarts the SDK, and the settle gives any session or upload request time to go
        // out before the empty checks.
        relaunch();
        ZortRun.settle(1500);

        assertNull(shadowOf(app).getNextStartedActivity()); // the answer is kept: no second question
        assertTrue(sdk.sessions.isEmpty());
        assertTrue(sdk.zips.isEmpty());
    }

    @Test
    public void crashIsUploadedAtTheNextStartAndAgainAsBackupWhenThatFailed() throws Exception {
        answerConsent(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ZortRun.waitFor(() -> sdk.sessions.size() == 1, 10000));
        // The session id names the crash file and, later, the uploaded log.
        String crashed = sdk.sessions.get(0).headers.get("appSessionId");
        // Invokes the default uncaught-exception handler directly, so the test thread survives.
        // The file check below shows the handler wrote a .crash file named after the session.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("stock count went negative"));
        File dir = new File(app.getFilesDir(), "tordaza_crash");
        assertTrue(new File(dir, crashed + ".crash").exists());

        sdk.crashLogStatus = 500; // the first attempt fails
        relaunch();
        // The upload goes out at the next start; its part is named <session>.txt and holds the
        // exception message.
        assertTrue(ZortRun.waitFor(() -> sdk.crashLogs.size() == 1, 10000));
        SdkEndpoints.Part log = sdk.crashLogs.get(0).parts.get("crashLogMultipartFile");
        assertEquals(crashed + ".txt", log.fileName);
        assertTrue(new String(log.data, StandardCharsets.UTF_8).contains("stock count went negative"));
        ZortRun.settle(1000);
        // After the failed attempt the crash file must still be on disk for a later retry.
        assertEquals(1, dir.list().length);

        sdk.crashLogStatus = 200;
        relaunch();
        // With the server answering 200, the next start sends the same bytes to the backup
        // endpoint. The file is then deleted, and crashLogs stays at one, so the primary endpoint
        // is not called again.
        assertTrue(ZortRun.waitFor(() -> sdk.crashLogBackups.size() == 1, 10000));
        assertTrue(Arrays.equals(log.data, sdk.crashLogBackups.get(0).parts.get("crashLogMultipartFile").data));
        assertTrue(ZortRun.waitFor(() -> dir.list().length == 0, 5000));
        assertEquals(1, sdk.crashLogs.size());
    }

    @Test
    public void webMonitorPayloadGivesMaskRectsElseTheWholeViewIsMasked() {
        // rturl points the web screen at the server's package page.
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("rturl", shop.server.base() + "/Setting/Package");
        WebView view = sized(ZortRun.open(intent));
        Rect whole = onScreen(view);
        WebViewModel model = new WebViewModel();
        // Applying the view with no monitor payload masks the whole view.
        model.applyDataFromView(null, view);
        assertEquals(Set.of(whole), model.getMaskedLocationsOnScreen()); // no payload yet

        // as evaluateJavascript hands back JSON.stringify(...); the content is half the view's width
        model.updateWebDisplayMonitor(("\"{'IsScrolling':false,'isZooming':false,'windowWidth':" + whole.width() / 2.0
                + ",'locationsToMask':[{'origin':{'x':10,'y':20.7},'size':{'width':30,'height':40}}]}\"")
                .replace("'", "\\\""));
        // The page reports a window half the view's width, so page coordinates are doubled: x 10
        // becomes left+20, and x plus width 40 becomes left+80. The expected top of 40 and bottom
        // of 120 mean y 20.7 loses its fraction before doubling.
        assertEquals(Set.of(new Rect(whole.left + 20, whole.top + 40, whole.left + 80, whole.top + 120)),
                model.getMaskedLocationsOnScreen());

        // Three payloads must yield no mask rects: JSON cut short, the literal null, and a
        // scrolling page with an empty list. Each time the whole view must be masked again.
        for (String bad : new String[]{"\"{\\\"windowWidth\\\":\"", "null", "\"{\\\"IsScrolling\\\":true,\\\"windowWidth\\\":160,"
                + "\\\"locationsToMask\\\":[]}\""}) {
            // Reapplying the view before each payload keeps the previous result from carrying
            // over.
            model.applyDataFromView(null, view);
            model.updateWebDisplayMonitor(bad);
            assertEquals(bad, Set.of(whole), model.getMaskedLocationsOnScreen());
        }
    }

    // Signs in (the dashboard tab starts the SDK), opens the consent screen it asked for and presses a button.
    private void answerConsent(int button) {
        shop.signIn();
        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals(UEConsentActivity.class.getName(), consent.getComponent().getClassName());
        ZortRun.open(consent);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Gives the answer's handling half a second before callers check prefs or requests.
        ZortRun.settle(500);
    }

    // The unpaid merchant's products tab offers "extend", which opens the package page in WebViewActivity.
    private ActivityController<WebViewActivity> openWebScreen() {
        shop.tab("Products");
        shop.main.findViewById(R.id.packagebutton).performClick();
        Intent intent = shadowOf(shop.main).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, so the later pause() is a
        // real lifecycle step.
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        ZortRun.settle(500);
        // Sized after the settle, once the parent frame has been laid out with a width and height.
        sized(screen.get());
        return screen;
    }

    // Robolectric's WebView has no engine to take a frame; give it the one a device's layout gives it.
    private static WebView sized(Activity activity) {
        WebView web = activity.findViewById(R.id.webview);
        // Only right and bottom are set, so the web view keeps its left and top and reaches the
        // parent's width and height.
        View frame = (View) web.getParent();
        web.setRight(frame.getWidth());
        web.setBottom(frame.getHeight());
        return web;
    }

    // A new process: the SDK's statics start empty, then the app starts it again.
    private void relaunch() throws Exception {
        // Nulling the static application field lets startRecording run as on a first start, which
        // the crash and consent tests rely on.
        Field application = TordaZa.class.getDeclaredField("application");
        application.setAccessible(true);
        application.set(null, null);
        TordaZa.startRecording(app, KEY);
    }

    private SharedPreferences prefs() {
        // The SDK's own preferences file, separate from the app's, holds deviceId and the consent
        // flags.
        return app.getSharedPreferences("TordaZa", 0);
    }

    private long rows(String table) {
        // Flag 0 opens read-write. Each count opens and closes the database, so no handle stays
        // open between waits.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("tordaza_events.db").getPath(), null, 0);
        try {
            return DatabaseUtils.queryNumEntries(db, table);
        } finally {
            db.close();
        }
    }

    private static String decrypt(String requestJson) throws Exception {
        // The key is the first 16 bytes of the SHA-256 of KEY and the IV the last 16. The header
        // is URL-decoded, Base64-decoded, then decrypted with AES-CBC and PKCS5 padding.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
        byte[] data = Base64.getDecoder().decode(URLDecoder.decode(requestJson, StandardCharsets.UTF_8));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    private static Map<String, Bitmap> unzip(byte[] zip) throws Exception {
        Map<String, Bitmap> frames = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Each entry is read to its end and decoded as an image; a later entry with the same
            // name would replace an earlier one.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] png = in.readAllBytes();
                frames.put(entry.getName(), BitmapFactory.decodeByteArray(png, 0, png.length));
            }
        }
        return frames;
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Screen position plus laid-out size, with right and bottom exclusive as Rect defines
        // them.
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    // The action bar's title text view.
    private static TextView titleOf(WebViewActivity activity) {
        ArrayList<View> found = new ArrayList<>();
        // Collects views whose text equals the activity title; the first match is taken as the
        // title view.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getTitle(), View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }
}
