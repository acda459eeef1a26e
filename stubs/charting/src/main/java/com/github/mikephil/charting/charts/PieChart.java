// Plain stand-in for the MPAndroidChart library (2.x-style API), which is not served here.
// It keeps what it is given and draws nothing; only the members the app calls exist.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {
    private String centerText = "";

    public PieChart(Context context) { super(context); }
    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setCenterText(String text) { centerText = text; }
    public String getCenterText() { return centerText; }
    /**
     * These are ignored in this stub; the library uses them to draw the pie.
     */
    public void setCenterTextTypeface(Typeface tf) { }
    public void setCenterTextSize(float size) { }
    public void setUsePercentValues(boolean enabled) { }
    public void setDrawSliceText(boolean enabled) { }
    public void setDrawHoleEnabled(boolean enabled) { }
    public void setHoleColorTransparent(boolean enable) { }
    public void setHoleRadius(float percent) { }
    public void setTransparentCircleRadius(float percent) { }
    public void setDrawCenterText(boolean enabled) { }
    public void setRotationAngle(float angle) { }
    public void setRotationEnabled(boolean enabled) { }
}
