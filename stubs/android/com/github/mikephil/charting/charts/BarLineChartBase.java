// Stand-in for MPAndroidChart, which no registry here serves: a chart is only the width of its
// visible x range here, which the axis formatters read.
package com.github.mikephil.charting.charts;

public abstract class BarLineChartBase<T> {
    public abstract float getVisibleXRange();
}
