// Plain stand-in for the MPAndroidChart library (2.x-style API), which is not served here.
// It keeps what it is given and draws nothing; only the members the app calls exist.
package com.github.mikephil.charting.data;

public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) { this.val = val; this.xIndex = xIndex; }
    public float getVal() { return val; }
    public int getXIndex() { return xIndex; }
}
