package com.tordaza.external.displaycrawler.internal.model.view;

import android.view.View;

import com.tordaza.external.displaycrawler.internal.converters.ViewDataConverter;

/**
 * Model representing a {@link android.widget.CompoundButton} object displayed on the device.
 * Extends model of classes from same package such as ButtonModel.
 */
public class CompoundButtonModel extends ButtonModel {
    // No metadata available for now
    @Override
    public void applyDataFromView(ViewDataConverter converter, View view) {
        // Compound buttons add nothing beyond the button data.
        super.applyDataFromView(converter, view);
    }
}
