// Plain stand-in for the MPAndroidChart library (2.x-style API), which is not served here.
// It keeps what it is given and draws nothing; only the members the app calls exist.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    private final List<String> xVals;
    private final List<T> dataSets;

    public ChartData(List<String> xVals, List<T> dataSets) { this.xVals = xVals; this.dataSets = dataSets; }
    public List<String> getXVals() { return xVals; }
    public List<T> getDataSets() { return dataSets; }
    public void setValueFormatter(ValueFormatter f) { }
    public void setValueTextSize(float size) { }
    public void setValueTextColor(int color) { }
    public void setValueTypeface(Typeface tf) { }
}
