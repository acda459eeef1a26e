// Plain stand-in for the MPAndroidChart library (2.x-style API), which is not served here.
// It keeps what it is given and draws nothing; only the members the app calls exist.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendPosition { BELOW_CHART_LEFT, BELOW_CHART_CENTER }
    public enum LegendForm { SQUARE }

    public void setPosition(LegendPosition pos) { }
    public void setForm(LegendForm shape) { }
    public void setWordWrapEnabled(boolean enabled) { }
    public void setXEntrySpace(float space) { }
    public void setYEntrySpace(float space) { }
}
