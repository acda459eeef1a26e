package com.tordaza.services.specification;

import android.graphics.Rect;

/**
 * A rect to paint black in a capture, with its region kind.
 */
public final class MaskRegion {
    public final Rect rect;
    public final int kind;

    public MaskRegion(Rect rect, int kind) {
        this.rect = rect;
        this.kind = kind;
    }
}
