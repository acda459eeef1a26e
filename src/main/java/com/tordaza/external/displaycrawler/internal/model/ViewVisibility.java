/*
 * Maps View visibility codes to the enum; any value other than VISIBLE or INVISIBLE becomes GONE.
 */
package com.tordaza.external.displaycrawler.internal.model;

import android.view.View;

/**
 * Mirrors View.getVisibility().
 */
public enum ViewVisibility {
    VISIBLE, INVISIBLE, GONE;

    public static ViewVisibility of(int visibility) {
        return visibility == View.VISIBLE ? VISIBLE : (visibility == View.INVISIBLE ? INVISIBLE : GONE);
    }
}
