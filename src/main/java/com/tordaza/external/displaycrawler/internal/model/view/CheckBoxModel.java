package com.tordaza.external.displaycrawler.internal.model.view;

import android.view.View;

import com.tordaza.external.displaycrawler.internal.converters.ViewDataConverter;

/**
 * Model representing a {@link android.widget.CheckBox} object displayed on the device.
 * Extends model of classes from same package such as CompoundButtonModel.
 */
public class CheckBoxModel extends CompoundButtonModel {
    // No metadata available for now
    @Override
    public void applyDataFromView(ViewDataConverter converter, View view) {
        // Check boxes add nothing beyond the compound button data.
        super.applyDataFromView(converter, view);
    }
}
