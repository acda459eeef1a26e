package com.tordaza.utilities;

import android.os.SystemClock;

/**
 * isDebounced() is true for a call within waitMs of the last call that was let through.
 */
public final class Debouncer {
    private final long waitMs;
    private long last = -1;

    public Debouncer(long waitMs) {
        this.waitMs = waitMs;
    }

    public synchronized boolean isDebounced() {
        long now = SystemClock.uptimeMillis();
        if (last >= 0 && now - last < waitMs) return true;
        last = now;
        return false;
    }
}
