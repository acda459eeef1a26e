package com.tordaza.external.displaycrawler.internal.model.view;

import android.view.View;

import com.tordaza.external.displaycrawler.internal.converters.ViewDataConverter;

/**
 * Model representing a {@link android.widget.AbsSeekBar} object displayed on the device.
 * Extends model of classes from same package such as ProgressBarModel.
 */
public class AbsSeekBarModel extends ProgressBarModel {

    /**
     * Adds no fields of its own, so all serialized data for a seek bar comes from the progress bar
     * model.
     */
    @Override
    public void applyDataFromView(ViewDataConverter converter, View view) {
        super.applyDataFromView(converter, view);
    }
}
