/*
 * Holds what SpecBuilder decides for one capture: the scrolling flag plus the activity and dialog
 * specs.
 */
package com.tordaza.services.specification;

import com.tordaza.services.screenshot.ScreenshotSpecSource;

public final class ScreenshotPlan {
    public final boolean scrolling;
    /**
     * Null when no shown group was an activity display; dialogSpec is never null when SpecBuilder
     * builds the plan.
     */
    public final ScreenshotSpecSource activitySpec;
    public final ScreenshotSpecSource dialogSpec;

    public ScreenshotPlan(boolean scrolling, ScreenshotSpec activitySpec, ScreenshotSpecSource dialogSpec) {
        this.scrolling = scrolling;
        this.activitySpec = activitySpec;
        this.dialogSpec = dialogSpec;
    }
}
