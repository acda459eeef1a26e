// Plain stand-in for the MPAndroidChart library (2.x-style API), which is not served here.
// It keeps what it is given and draws nothing; only the members the app calls exist.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> yVals;
    private final String label;
    private List<Integer> colors = new ArrayList<Integer>();

    public DataSet(List<T> yVals, String label) { this.yVals = yVals; this.label = label; }
    public List<T> getYVals() { return yVals; }
    public String getLabel() { return label; }
    public List<Integer> getColors() { return colors; }
    public void setColors(List<Integer> colors) { this.colors = colors; }
    public void setColor(int color) { colors = new ArrayList<Integer>(); colors.add(color); }
    public void setAxisDependency(YAxis.AxisDependency dependency) { }
    public void setValueTypeface(Typeface tf) { }
}
