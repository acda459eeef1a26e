/*
 * Snapshot of one view, taken by applyDataFromView. Every getter returns values from that moment
 * rather than the live view, and getView returns null once the view has been collected. Before the
 * first apply, the model reads as an empty rect, GONE, not shown and not attached.
 */
package com.tordaza.external.displaycrawler.internal.model.view;

import android.graphics.Rect;
import android.view.View;

import com.tordaza.external.displaycrawler.internal.converters.ViewDataConverter;
import com.tordaza.external.displaycrawler.internal.model.ModelNode;
import com.tordaza.external.displaycrawler.internal.model.ViewVisibility;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Model of a {@link android.view.View}: the view (weakly held) and its screen rect, visibility and
 * window state as they were at the last applyDataFromView.
 */
public class ViewModel implements ModelNode {
    /**
     * Weak, so a stored model does not keep a detached view and its activity alive.
     */
    private WeakReference<View> mView;
    private Rect mOriginalRect = new Rect();
    private ViewVisibility mVisibility = ViewVisibility.GONE;
    private boolean mShown;
    private boolean mAttached;

    public void applyDataFromView(ViewDataConverter converter, View view) {
        mView = new WeakReference<>(view);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Example: a 200×100 view at screen point (40, 300) gives Rect(40, 300, 240, 400).
        mOriginalRect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        mVisibility = ViewVisibility.of(view.getVisibility());
        mShown = view.isShown();
        mAttached = view.isAttachedToWindow();
    }

    public View getView() {
        return mView == null ? null : mView.get();
    }

    /** The view's rect in screen coordinates. */
    public Rect getOriginalRect() {
        // Returns the stored Rect itself, so a caller that changes it changes the model.
        return mOriginalRect;
    }

    public ViewVisibility getVisibility() {
        return mVisibility;
    }

    public boolean isShown() {
        return mShown;
    }

    public boolean isAttachedToWindow() {
        return mAttached;
    }

    public boolean isSecured() {
        return false;
    }

    /** The whole view. */
    public Set<Rect> getMaskedLocationsOnScreen() {
        // A new set on each call, holding only the stored rect.
        Set<Rect> locations = new HashSet<>();
        locations.add(getOriginalRect());
        return locations;
    }
}
