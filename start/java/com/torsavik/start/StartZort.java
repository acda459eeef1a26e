/*
 * Signs in against the stub server under Robolectric and prints what the opened screen shows. The
 * account comes from system properties, and ZortRun launches the start screen with it and presses
 * start. On success, the screen's visible texts, any latest toast and a 480 by 800 PNG are output.
 * The server stops in every case.
 */
package com.torsavik.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torsavik.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The app's start (README): the stand-in server with one account, then StartZortActivity with that email and
 * password, a press on start, and what the resulting screen shows. Sets no package state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartZort {
    @Test
    public void start() throws Exception {
        String email = System.getProperty("start.email");
        String password = System.getProperty("start.password");
        StubServer server = StubServer.start(email, password);
        try {
            server.pointApp();
            Activity screen = ZortRun.pressStart(ZortRun.startScreen(email, password));
            // pressStart gives null when the start screen does not finish within 15 seconds.
            if (screen == null) {
                System.out.println("Sign-in failed: still on the sign-in screen.");
                return;
            }
            // Three more seconds of looper time let the new screen's worker threads answer before
            // its texts are read.
            ZortRun.settle(3000);
            System.out.print(ZortRun.describe(screen));
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("  [Toast] " + ShadowToast.getTextOfLatestToast());
            }
            savePicture(screen.getWindow().getDecorView(), "target/start-screen.png");
        } finally {
            server.stop();
        }
    }

    private static void savePicture(View root, String file) {
        try {
            // The decor view was never laid out, so it is measured at exactly the bitmap's 480 by
            // 800 size.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file);
        } catch (Throwable e) {
            // Catching Throwable keeps a failed picture from failing the run.
            System.out.println("No picture in this graphics mode: " + e);
        }
    }
}
