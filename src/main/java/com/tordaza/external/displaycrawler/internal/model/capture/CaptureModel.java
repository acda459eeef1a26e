package com.tordaza.external.displaycrawler.internal.model.capture;

import android.graphics.Rect;

import com.tordaza.bridge.model.UEPlatformPluginInterface;

import java.util.Set;

/**
 * A model that gives its own mask rects in screen coordinates.
 */
public interface CaptureModel {
    boolean isShown();

    boolean isAttachedToWindow();

    /**
     * These rects are in screen coordinates, like ViewModel.getOriginalRect.
     */
    Set<Rect> getMaskedLocationsOnScreen();

    UEPlatformPluginInterface platformPlugin();
}
