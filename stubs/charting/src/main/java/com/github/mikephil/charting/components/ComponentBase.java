// Plain stand-in for the MPAndroidChart library (2.x-style API), which is not served here.
// It keeps what it is given and draws nothing; only the members the app calls exist.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {
    public void setEnabled(boolean enabled) { }
    public void setXOffset(float xOffset) { }
    public void setYOffset(float yOffset) { }
    public void setTypeface(Typeface tf) { }
    public void setTextSize(float size) { }
    public void setTextColor(int color) { }
}
