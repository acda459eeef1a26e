// Plain stand-in for the MPAndroidChart library (2.x-style API), which is not served here.
// It keeps what it is given and draws nothing; only the members the app calls exist.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) { super(context); }
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }
}
