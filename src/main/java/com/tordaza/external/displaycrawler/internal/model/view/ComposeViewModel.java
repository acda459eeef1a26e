/*
 * Models the Compose ComposeView node, inheriting AbstractComposeViewModel's data capture, and as
 * a CaptureModel chooses the platform plugin that handles this view. The class is resolved by name
 * at load time, which leaves sViewClass null when it is absent.
 */
package com.tordaza.external.displaycrawler.internal.model.view;

import android.view.View;

import com.tordaza.bridge.UEPlatformPluginManager;
import com.tordaza.bridge.model.UEPlatformPluginInterface;
import com.tordaza.external.displaycrawler.internal.converters.ViewDataConverter;
import com.tordaza.external.displaycrawler.internal.model.capture.CaptureModel;

/*
    Model representing the Jetpack Compose "ComposeView" class in the view hierarchy.
*/

public class ComposeViewModel extends AbstractComposeViewModel implements CaptureModel {

    public static Class<?> sViewClass;
    static {
        try {
            sViewClass = Class.forName("androidx.compose.ui.platform.ComposeView");
        } catch (Exception ignore) {}
    }

    @Override
    public void applyDataFromView(ViewDataConverter converter, View view) {
        super.applyDataFromView(converter, view);
    }

    @Override
    public UEPlatformPluginInterface platformPlugin() {
        /*
        Returns the registered platform plugin whose root classes match ComposeView.
         */
        for (final UEPlatformPluginInterface ueppi : UEPlatformPluginManager.getInstance().getBridges()) {
            // Simple names are compared ignoring case, and the first bridge whose root list holds
            // ComposeView is returned; unlike AndroidComposeViewModel, AndroidComposeView roots do
            // not match here.
            for (final Class<?> viewRoot : ueppi.pluginRootClasses()) {
                if (viewRoot.getSimpleName().equalsIgnoreCase(ComposeViewModel.sViewClass.getSimpleName())) {
                    return ueppi;
                }
            }
        }
        // Null when no bridge registers ComposeView.
        return null;
    }
}
