/*
 * Provides a ScreenshotSpecSource with nothing in it: no mask regions, an empty touch summary, no
 * capture model or root view, and a dim value of -1, the same value ScreenshotSpec reports for a
 * window that is not dimmed.
 */
package com.tordaza.services.specification;

import android.view.View;

import com.tordaza.external.displaycrawler.internal.model.capture.BitmapGenerator;
import com.tordaza.services.screenshot.ScreenshotSpecSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EmptyScreenshotSpec implements ScreenshotSpecSource {
    @Override
    public final List<MaskRegion> getRegions() {
        return Collections.unmodifiableList(new ArrayList());
    }

    @Override
    public final String getTouchSummary() {
        return "";
    }

    @Override
    public final BitmapGenerator getCaptureModel() {
        return null;
    }

    @Override
    public final float getDimValue() {
        return -1.0f;
    }

    @Override
    public final View getRootView() {
        return null;
    }
}
