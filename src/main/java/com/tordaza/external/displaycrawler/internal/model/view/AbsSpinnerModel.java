package com.tordaza.external.displaycrawler.internal.model.view;

import android.view.View;

import com.tordaza.external.displaycrawler.internal.converters.ViewDataConverter;

/**
 * Model representing a {@link android.widget.AbsSpinner} object displayed on the device.
 * Extends model of classes from same package such as AdapterViewModel.
 */
public class AbsSpinnerModel extends AdapterViewModel {
    /**
     * Adds no fields of its own, so all serialized data for a spinner comes from the adapter view
     * model.
     */
    @Override
    public void applyDataFromView(ViewDataConverter converter, View view) {
        super.applyDataFromView(converter, view);
    }
}
