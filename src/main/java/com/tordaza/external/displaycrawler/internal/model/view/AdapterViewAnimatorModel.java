package com.tordaza.external.displaycrawler.internal.model.view;

import android.view.View;
import android.widget.AdapterViewAnimator;

import com.tordaza.external.displaycrawler.internal.converters.ViewDataConverter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model representing a {@link android.widget.AdapterViewAnimator} object displayed on the device.
 * Extends model of classes from same package such as AdapterViewModel.
 */
public class AdapterViewAnimatorModel extends AdapterViewModel {

    /**
     * Serialized under "displayed_child"; keeps its default 0 when the view is not an
     * AdapterViewAnimator.
     */
    @Expose
    @SerializedName(Metadata.DISPLAYED_CHILD)
    int mDisplayedChild;

    @Override
    public void applyDataFromView(ViewDataConverter converter, View view) {
        super.applyDataFromView(converter, view);

        // The type check guards the cast, so a mismatched view leaves the previous value
        // untouched.
        if (view instanceof AdapterViewAnimator) {
            mDisplayedChild = ((AdapterViewAnimator) view).getDisplayedChild();
        }
    }

    /**
     * Interface which provides details about AdapterViewAnimator data type.
     */
    public interface Metadata {
        String DISPLAYED_CHILD = "displayed_child";
    }
}
