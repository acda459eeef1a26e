package com.tordaza.services.screenshot;

import android.view.View;

import com.tordaza.external.displaycrawler.internal.model.capture.BitmapGenerator;
import com.tordaza.services.specification.MaskRegion;

import java.util.List;

/**
 * What one display contributes to a capture: its root view, mask regions, capture model, dim and
 * touch summary.
 */
public interface ScreenshotSpecSource {
    List<MaskRegion> getRegions();

    String getTouchSummary();

    BitmapGenerator getCaptureModel();

    float getDimValue();

    View getRootView();
}
