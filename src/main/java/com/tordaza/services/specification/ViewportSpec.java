/*
 * Holds the result of SpecBuilder.createSpec: the caller's position and fullscreen values, the
 * bounds of the activity window's group, and the screenshot plan.
 */
package com.tordaza.services.specification;

import android.graphics.Rect;

public final class ViewportSpec {
    public final int position;
    public final boolean fullscreen;
    /**
     * Left as an empty rect when SpecBuilder found no shown group under the window's root.
     */
    public final Rect bounds;
    public final ScreenshotPlan plan;

    public ViewportSpec(int position, boolean fullscreen, Rect bounds, ScreenshotPlan plan) {
        this.position = position;
        this.bounds = bounds;
        this.fullscreen = fullscreen;
        this.plan = plan;
    }

    public final int getPosition() {
        return this.position;
    }

    public final boolean isFullscreen() {
        return this.fullscreen;
    }
}
