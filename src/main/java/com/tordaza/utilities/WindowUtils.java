package com.tordaza.utilities;

import android.view.Window;

public final class WindowUtils {
    /** A window whose decor view already exists. */
    public static boolean isValidWindow(Window window) {
        return window != null && window.peekDecorView() != null;
    }
}
