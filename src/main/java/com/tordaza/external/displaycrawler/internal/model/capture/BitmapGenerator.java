package com.tordaza.external.displaycrawler.internal.model.capture;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * A model that gives the pixels of a view that normal view drawing cannot render.
 */
public interface BitmapGenerator {
    /**
     * May return null, and the caller then draws nothing extra.
     */
    Bitmap generateViewBitmap(Handler handler);
}
