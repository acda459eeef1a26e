package com.tordaza.external.displaycrawler.internal.model.view;

import android.view.View;

import com.tordaza.external.displaycrawler.internal.converters.ViewDataConverter;

/**
 * Model representing a {@link android.widget.EditText} object displayed on the device.
 * Extends model of classes from same package such as TextView.
 */
public class EditTextModel extends TextViewModel {
    // No metadata available
    @Override
    public void applyDataFromView(ViewDataConverter converter, View view) {
        // Edit texts add nothing beyond the text view data.
        super.applyDataFromView(converter, view);
    }
}
