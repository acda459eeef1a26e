package com.tordaza.external.displaycrawler.internal.model.view;

import android.view.View;
import android.widget.CheckedTextView;

import com.tordaza.external.displaycrawler.internal.converters.ViewDataConverter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model representing a {@link android.widget.CheckedTextView} object displayed on the device.
 * Extends model of classes from same package such as TextView.
 */
public class CheckedTextViewModel extends TextViewModel {

    /**
     * Serialized as "isChecked"; stays false unless the view is a CheckedTextView.
     */
    @Expose
    @SerializedName(Metadata.IS_CHECKED)
    boolean mIsChecked;

    @Override
    public void applyDataFromView(ViewDataConverter converter, View view) {
        super.applyDataFromView(converter, view);

        // The type check guards the cast; a mismatched view leaves the field unchanged.
        if (view instanceof CheckedTextView) {
            mIsChecked = ((CheckedTextView) view).isChecked();
        }
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    /**
     * Interface which provides details about CheckedTextView data type.
     */
    public interface Metadata {
        String IS_CHECKED = "isChecked";
    }
}
