/*
 * Models a Compose AbstractComposeView node, reusing ViewGroupModel's data capture unchanged.
 */
package com.tordaza.external.displaycrawler.internal.model.view;

import android.view.View;

import com.tordaza.external.displaycrawler.internal.converters.ViewDataConverter;

/*
    Model representing the Jetpack Compose "AbstractComposeView" class in the view hierarchy.
*/

public class AbstractComposeViewModel extends ViewGroupModel {

    public static Class<?> sViewClass;
    static {
        try {
            // Looked up by name so the model loads without Compose on the classpath; if the lookup
            // fails, sViewClass stays null.
            sViewClass = Class.forName("androidx.compose.ui.platform.AbstractComposeView");
        } catch (Exception ignore) {}
    }

    @Override
    public void applyDataFromView(ViewDataConverter converter, View view) {
        super.applyDataFromView(converter, view);
    }
}
