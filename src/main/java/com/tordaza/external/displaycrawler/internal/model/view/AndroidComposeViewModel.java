/*
 * Models the Compose AndroidComposeView node and, as a CaptureModel, picks which registered
 * platform plugin should capture it. Data capture is inherited from ViewGroupModel. The view class
 * is resolved by name in the static block, which leaves sViewClass null when Compose is missing.
 */
package com.tordaza.external.displaycrawler.internal.model.view;

import android.view.View;

import com.tordaza.bridge.UEPlatformPluginManager;
import com.tordaza.bridge.model.UEPlatformPluginInterface;
import com.tordaza.external.displaycrawler.internal.converters.ViewDataConverter;
import com.tordaza.external.displaycrawler.internal.model.capture.CaptureModel;

/*
    Model representing the Jetpack Compose "AndroidComposeView" class in the view hierarchy.
*/

public class AndroidComposeViewModel extends ViewGroupModel implements CaptureModel {

    public static Class<?> sViewClass;
    static {
        try {
            sViewClass = Class.forName("androidx.compose.ui.platform.AndroidComposeView");
        } catch (Exception ignore) {}
    }

    @Override
    public void applyDataFromView(ViewDataConverter converter, View view) {
        super.applyDataFromView(converter, view);
    }

    @Override
    public UEPlatformPluginInterface platformPlugin() {
        /*
        Returns the registered platform plugin whose root classes match AndroidComposeView or ComposeView.
         */
        for (final UEPlatformPluginInterface ueppi : UEPlatformPluginManager.getInstance().getBridges()) {
            // Each root class is compared by simple name only, ignoring case, so an
            // AndroidComposeView or ComposeView root from any package matches; the first bridge in
            // getBridges() order wins.
            for (final Class<?> viewRoot : ueppi.pluginRootClasses()) {

                if (viewRoot.getSimpleName().equalsIgnoreCase(AndroidComposeViewModel.sViewClass.getSimpleName())) {
                    return ueppi;
                }

                if (viewRoot.getSimpleName().equalsIgnoreCase(ComposeViewModel.sViewClass.getSimpleName())) {
                    return ueppi;
                }

            }
        }
        // No registered bridge declares either root class.
        return null;
    }

}
