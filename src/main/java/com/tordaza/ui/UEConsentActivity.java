/*
 * Shows a consent dialog as soon as the activity is created and ends the activity once the user
 * answers. The dialog cannot be dismissed with back or with an outside touch, so one of its two
 * buttons must be pressed. Both answers first report the response to AppLaunchTracker; Allow then
 * tells RecordingManager that consent was granted, while Cancel opts out.
 */
package com.tordaza.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.tordaza.TordaZa;
import com.tordaza.services.recording.RecordingManager;
import com.tordaza.utilities.AppLaunchTracker;
import com.tordaza.utilities.LogUtils;

import java.util.logging.Level;

public class UEConsentActivity extends Activity {
    
    public final void showConsentDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("Help us optimize your experience")
                .setMessage("Please help us improve our app and the experience we provide by allowing us to track your in-app activity."
                        + " Your screen and gestures will be recorded and sent to third party analytics service,"
                        + " so we can learn how to improve the app's user experience.")
                .setCancelable(false)
                .setPositiveButton("Allow", this::onAllowClicked)
                .setNegativeButton("Cancel", (dialog, which) -> {
                    AppLaunchTracker.handleConsentResponse(getApplicationContext());
                    
                    // Start consent Opt out
                    TordaZa.consentOptOut();
                    dialog.cancel();
                    finish();
                }).create();
        
        // Together with setCancelable(false), this leaves the two buttons as the only way to close
        // the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
    
    public final void onAllowClicked(DialogInterface dialog, int which) {
        AppLaunchTracker.handleConsentResponse(getApplicationContext());
        RecordingManager manager = RecordingManager.getInstance();
        // getInstance may return null; the dialog still closes and the activity still finishes,
        // but the consent is only logged and not passed on.
        if (manager != null) {
            manager.onConsentGranted();
        } else {
            LogUtils.logger.log(Level.SEVERE, "Can't c, UE not initialized(EM)");
        }
        
        dialog.cancel();
        finish();
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showConsentDialog();
    }

}
