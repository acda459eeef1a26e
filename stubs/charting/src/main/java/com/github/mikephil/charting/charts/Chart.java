// Plain stand-in for the MPAndroidChart library (2.x-style API), which is not served here.
// It keeps what it is given and draws nothing; only the members the app calls exist.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class Chart<T extends ChartData<?>> extends View {
    private final Legend legend = new Legend();
    private T data;

    public Chart(Context context) { super(context); }
    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setData(T data) { this.data = data; }
    public T getData() { return data; }
    public Legend getLegend() { return legend; }
    /**
     * These calls are ignored here; the library uses them when it draws, highlights or animates.
     */
    public void setDescription(String desc) { }
    public void setDescriptionTypeface(Typeface tf) { }
    public void setNoDataText(String text) { }
    public void setNoDataTextDescription(String text) { }
    public void setHighlightEnabled(boolean enabled) { }
    public void setTouchEnabled(boolean enabled) { }
    public void setDragDecelerationFrictionCoef(float coef) { }
    public void highlightValues(Highlight[] highs) { }
    public void animateX(int durationMillis) { }
    public void animateY(int durationMillis, Easing.EasingOption easing) { }
}
