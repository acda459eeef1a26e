/*
 * Drives capture from activity lifecycle callbacks once start has registered them. Each resume
 * opens a new segment with its own session key (session id plus a running counter), an in-memory
 * zip and a frame count, and posts tick on the main-thread handler. tick reposts itself every
 * second until pause or stop removes it. Each tick crawls the windows into the shared
 * PrivacyRules, lets SpecBuilder produce the bounds and per-window specs, and draws one frame;
 * frames and EVENT rows are counted together, so screen_N.png matches the event at index N. Only
 * the activity that opened a segment closes it on pause, and a segment with no frames sends
 * nothing.
 */
package com.tordaza.services.recording;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.tordaza.TordaZa;
import com.tordaza.database.EventDatabase;
import com.tordaza.external.displaycrawler.ViewCrawler;
import com.tordaza.external.displaycrawler.internal.model.capture.BitmapGenerator;
import com.tordaza.external.displaycrawler.internal.model.view.ViewModel;
import com.tordaza.external.displaycrawler.model.ViewTree;
import com.tordaza.network.Uploader;
import com.tordaza.networkmodels.upload.ScreenUploadInfo;
import com.tordaza.services.privacy.PrivacyRules;
import com.tordaza.services.screenshot.ScreenshotSpecSource;
import com.tordaza.services.specification.MaskRegion;
import com.tordaza.services.specification.SpecBuilder;
import com.tordaza.services.specification.ViewportSpec;
import com.tordaza.utilities.AppLaunchTracker;
import com.tordaza.utilities.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Records the resumed activity: on resume and then every second it crawls the app's windows, builds
 * the spec, draws the screen with the mask regions filled black into the segment's zip and stores an
 * EVENT row. On pause the segment's events go as one JSON into EVENTS_JSON and the zip is uploaded.
 */
public final class RecordingManager implements Application.ActivityLifecycleCallbacks {
    private static final long CAPTURE_INTERVAL_MS = 1000L;
    /**
     * The last constructed manager; TordaZa.consentOptOut uses it to stop recording.
     */
    private static RecordingManager sInstance;

    private final Application application;
    private final EventDatabase database;
    private final Uploader uploader;
    private final byte[] key;
    private final byte[] iv;
    /**
     * Every tick runs on the main looper, where view drawing and lifecycle callbacks also run.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PrivacyRules rules = new PrivacyRules();
    private final SpecBuilder specBuilder = new SpecBuilder(rules);
    /**
     * One fixed Runnable, so removeCallbacks can find the pending post.
     */
    private final Runnable tick = this::tick;
    private boolean recording;
    private Activity current;
    /**
     * Never reset, so session keys keep counting across stop and start within the process.
     */
    private int segment;
    private String sessionKey;
    private ByteArrayOutputStream zipBytes;
    private ZipOutputStream zip;
    private int frames;
    private long segmentStart;

    public RecordingManager(Application application, EventDatabase database, Uploader uploader, byte[] key, byte[] iv) {
        this.application = application;
        this.database = database;
        this.uploader = uploader;
        this.key = key;
        this.iv = iv;
        sInstance = this;
    }

    /** Null until TordaZa.startRecording ran. */
    public static RecordingManager getInstance() {
        return sInstance;
    }

    public void onConsentGranted() {
        start();
    }

    /** Starts a session: session start upload, crash logs of earlier sessions, then capture of resumed activities. */
    public void start() {
        // A second start while recording is ignored, so the callbacks are registered only once.
        if (recording) return;
        recording = true;
        // Runs before startSession, which reads the session id.
        AppLaunchTracker.newSession(application);
        uploader.startSession();
        uploader.sendCrashLogs();
        application.registerActivityLifecycleCallbacks(this);
    }

    /** Stops capturing; an open segment is dropped. */
    public void stop() {
        if (!recording) return;
        recording = false;
        application.unregisterActivityLifecycleCallbacks(this);
        // Removing the pending tick ends the capture loop; with current cleared, a later pause is
        // ignored.
        handler.removeCallbacks(tick);
        current = null;
        zip = null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = activity;
        // Example: session id "abc" with counter 2 gives key "abc_2", and the counter becomes 3.
        sessionKey = AppLaunchTracker.getSessionId(application) + "_" + segment++;
        zipBytes = new ByteArrayOutputStream();
        zip = new ZipOutputStream(zipBytes);
        frames = 0;
        segmentStart = SystemClock.uptimeMillis();
        // post rather than postDelayed, so the first frame is taken right after resume.
        handler.post(tick);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A pause of any activity other than the recorded one is ignored, so a segment is not
        // closed twice.
        if (activity != current) return;
        handler.removeCallbacks(tick);
        current = null;
        try {
            // The zip is finished before its bytes are read; with no frames the segment is dropped
            // after closing, and nothing is stored or sent.
            zip.close();
            if (frames == 0) return;
            JSONArray events = new JSONArray();
            // Events come back in insertion order, so the JSON lists them in capture order.
            for (String event : database.getEvents(sessionKey)) {
                events.put(new JSONObject(event));
            }
            JSONObject json = new JSONObject();
            json.put("appSessionId", AppLaunchTracker.getSessionId(application));
            json.put("sessionKey", sessionKey);
            json.put("userIdentifier", TordaZa.getUserIdentifier());
            json.put("events", events);
            // Stored under the same session key that names the zip upload.
            database.putEventsJson(sessionKey, json.toString());
            // Whole seconds, truncated: 2500 ms gives "2".
            String seconds = String.valueOf((SystemClock.uptimeMillis() - segmentStart) / 1000);
            ScreenUploadInfo info = new ScreenUploadInfo(activity.getClass().getName(), seconds, uploader.deviceId);
            uploader.sendZip(sessionKey, zipBytes.toByteArray(), info, database, key, iv);
        } catch (Exception e) {
            LogUtils.logger.log(Level.SEVERE, "segment not sent: " + e.getMessage());
        }
    }

    private void tick() {
        Activity activity = current;
        if (activity == null) return;
        try {
            ViewTree tree = ViewCrawler.crawl(rules);
            ViewportSpec spec = specBuilder.createSpec(activity, 0, false, tree);
            Bitmap bitmap = draw(spec);
            if (bitmap != null) {
                // Named from the count of frames written so far, so a failed or empty capture
                // leaves no gap: screen_0.png, screen_1.png and so on.
                String frame = "screen_" + frames + ".png";
                zip.putNextEntry(new ZipEntry(frame));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, zip);
                zip.closeEntry();
                JSONObject event = new JSONObject();
                event.put("type", "screen");
                event.put("screen", activity.getClass().getName());
                event.put("frame", frame);
                event.put("time", System.currentTimeMillis());
                event.put("touchSummary", spec.plan.dialogSpec.getTouchSummary());
                // Written only after the frame is in the zip, so each stored event has a matching
                // image.
                database.insertEvent(sessionKey, event.toString());
                frames++;
            }
        } catch (Exception e) {
            // Logged and skipped; the frame count does not change.
            LogUtils.logger.log(Level.SEVERE, "capture failed: " + e.getMessage());
        }
        // Reposted even after a failure, so one bad frame does not end capture; only pause or stop
        // does.
        handler.postDelayed(tick, CAPTURE_INTERVAL_MS);
    }

    /** The window bounds drawn from the activity spec, then the dialog spec over it. */
    private Bitmap draw(ViewportSpec spec) {
        Rect bounds = spec.bounds;
        // Empty bounds produce no frame.
        if (bounds.isEmpty()) return null;
        Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the bounds' top-left lets everything below draw in screen coordinates;
        // bounds starting at y 80 put a view at screen y 80 on bitmap row 0.
        canvas.translate(-bounds.left, -bounds.top);
        draw(canvas, spec.plan.activitySpec);
        // The dialog spec is drawn second, so it lands over the activity.
        draw(canvas, spec.plan.dialogSpec);
        return bitmap;
    }

    private void draw(Canvas canvas, ScreenshotSpecSource source) {
        if (source == null || source.getRootView() == null) return;
        // A negative dim value means no dim; 0.5 gives black at alpha 127 over what is already
        // drawn.
        if (source.getDimValue() >= 0) {
            canvas.drawColor(Color.argb((int) (source.getDimValue() * 255), 0, 0, 0));
        }
        View root = source.getRootView();
        int[] location = new int[2];
        root.getLocationOnScreen(location);
        // save and restore keep the root's offset from shifting the generated bitmap and mask
        // rects, which are already in screen coordinates.
        canvas.save();
        canvas.translate(location[0], location[1]);
        root.draw(canvas);
        canvas.restore();
        BitmapGenerator generator = source.getCaptureModel();
        Bitmap generated = generator == null ? null : generator.generateViewBitmap(handler);
        if (generated != null) {
            // The generated bitmap is scaled into the model's snapshot rect, covering what normal
            // drawing produced for that view.
            canvas.drawBitmap(generated, null, ((ViewModel) generator).getOriginalRect(), null);
        }
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        // Masks are drawn last, so they cover both the drawn views and any generated bitmap.
        for (MaskRegion region : source.getRegions()) {
            canvas.drawRect(region.rect, black);
        }
    }

    /**
     * Only resume and pause are used; the other callbacks do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
