// Plain stand-in for the MPAndroidChart library (2.x-style API), which is not served here.
// It keeps what it is given and draws nothing; only the members the app calls exist.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    public LineDataSet(List<Entry> yVals, String label) { super(yVals, label); }
    public void setCircleColor(int color) { }
    public void setLineWidth(float width) { }
    public void setCircleSize(float size) { }
    public void setFillAlpha(int alpha) { }
    public void setFillColor(int color) { }
    public void setHighLightColor(int color) { }
    public void setDrawCircleHole(boolean enabled) { }
}
