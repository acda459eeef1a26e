package com.tordaza.external.displaycrawler.internal.model.view;

import android.view.View;

import com.tordaza.external.displaycrawler.internal.converters.ViewDataConverter;

/**
 * Model representing a {@link android.opengl.GLSurfaceView} object displayed on the device.
 * Extends model of classes from same package such as SurfaceViewModel.
 */
public class GLSurfaceViewModel extends SurfaceViewModel {

    /**
     * Adds nothing beyond the surface view data.
     */
    @Override
    public void applyDataFromView(ViewDataConverter converter, View view) {
        super.applyDataFromView(converter, view);
    }
}
