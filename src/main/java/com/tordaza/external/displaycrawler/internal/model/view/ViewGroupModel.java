/*
 * Extends the view snapshot with the window settings found on a root view; ViewCrawler uses the
 * two window-type tests to choose activity or dialog masks. Only a view whose layout params are
 * WindowManager.LayoutParams fills these fields. Other groups keep type 0, which matches neither
 * test, so both answer false.
 */
package com.tordaza.external.displaycrawler.internal.model.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tordaza.external.displaycrawler.internal.converters.ViewDataConverter;

import java.util.ArrayList;

/**
 * Model of a {@link android.view.ViewGroup}: its child models and, for a window root, the window's
 * type and dim.
 */
public class ViewGroupModel extends ViewModel {
    /**
     * Filled by ViewCrawler in child order; the model never adds to it itself.
     */
    public final ArrayList<ViewModel> children = new ArrayList<>();
    private int mWindowType;
    private boolean mDimWindow;
    private float mDimAmount;

    @Override
    public void applyDataFromView(ViewDataConverter converter, View view) {
        super.applyDataFromView(converter, view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams window = (WindowManager.LayoutParams) params;
            mWindowType = window.type;
            // FLAG_DIM_BEHIND set means the window darkens whatever lies behind it by dimAmount.
            mDimWindow = (window.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0;
            mDimAmount = window.dimAmount;
        }
    }

    /** An activity's own window. */
    public boolean isActivityDisplay() {
        return mWindowType == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
    }

    /** A dialog window over an activity. */
    public boolean isDialogDisplay() {
        return mWindowType == WindowManager.LayoutParams.TYPE_APPLICATION;
    }

    public boolean isDimWindow() {
        return mDimWindow;
    }

    public float getDimAmount() {
        return mDimAmount;
    }
}
