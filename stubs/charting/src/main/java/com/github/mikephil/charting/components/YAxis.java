// Plain stand-in for the MPAndroidChart library (2.x-style API), which is not served here.
// It keeps what it is given and draws nothing; only the members the app calls exist.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT }

    public void setAxisMaxValue(float max) { }
    public void setAxisMinValue(float min) { }
    public void setStartAtZero(boolean startAtZero) { }
}
