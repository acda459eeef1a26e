package com.torsavik.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.torsavik.zort.R;
import com.torsavik.zort.StartZortActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Runs the app's own start under Robolectric: StartZortActivity with the email and password extras, a press
 * on start, then the screen that it opens. The start and the tests share it.
 */
public final class ZortRun {
    private ZortRun() {
    }

    /** Runs the main looper until done holds (the app's worker threads post their answers to it). */
    public static boolean waitFor(BooleanSupplier done, long millis) {
        // The wait ends at this deadline measured by the wall clock.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Main-thread work runs before every check, so even millis 0 gives the condition one
            // try.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // Pausing 20 ms between rounds gives the worker threads time to post to the
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as not done.
                return false;
            }
        }
    }

    /** Lets the screens' worker threads answer for a while. */
    public static void settle(long millis) {
        // A condition that never holds makes this always run the full time.
        waitFor(() -> false, millis);
    }

    public static StartZortActivity startScreen(String email, String password) {
        // Android creates the manifest's content providers when the app starts; Robolectric does not, and
        // Picasso.get() needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartZortActivity.class)
                .putExtra("email", email).putExtra("password", password);
        // setup() takes the activity through create, start and resume and makes it visible, as a
        // launch would.
        return Robolectric.buildActivity(StartZortActivity.class, intent).setup().get();
    }

    /** Presses start and returns the activity that sign-in opened, set up and settled, or null. */
    public static Activity pressStart(StartZortActivity start) {
        start.findViewById(R.id.startzort).performClick();
        // Sign-in counts as done only when the start screen finishes within 15 s.
        if (!waitFor(start::isFinishing, 15000)) {
            return null;
        }
        // The intent the start screen fired becomes the next screen.
        return open(shadowOf(start).getNextStartedActivity());
    }

    /** Creates and shows the activity that an intent names, as the system would on startActivity. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            // The intent must name an explicit component; its class is loaded by that name.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle(1500);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The visible texts of a screen, one per line, in layout order. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        // A view that is invisible or gone is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and contents are listed;
        // blank texts are left out.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append("  [").append(view.getClass().getSimpleName()).append("] ").append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are visited in index order, depth first.
                describe(group.getChildAt(i), out);
            }
        }
    }
}
