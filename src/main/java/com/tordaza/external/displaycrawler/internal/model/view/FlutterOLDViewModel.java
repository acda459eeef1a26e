/*
 * Models the old io.flutter.view.FlutterView as a SurfaceViewModel, adding nothing to its data
 * capture.
 */
package com.tordaza.external.displaycrawler.internal.model.view;

import android.view.View;

import com.tordaza.external.displaycrawler.internal.converters.ViewDataConverter;

/*
     Model for the old FlutterView (io.flutter.view.FlutterView), handled as a SurfaceView.
      */

@SuppressWarnings("ConstantConditions")
public class FlutterOLDViewModel extends SurfaceViewModel {

    public static Class<?> sViewClass;

    static {
        try {
            // Resolved by name so the model loads without Flutter present; sViewClass stays null
            // if the class is absent.
            sViewClass = Class.forName("io.flutter.view.FlutterView");
        } catch (Exception ignore) {}
    }

    @Override
    public void applyDataFromView(ViewDataConverter converter, View view) {
        super.applyDataFromView(converter, view);
    }
}
