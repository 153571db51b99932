// Stand-in for MPAndroidChart, which no registry here serves: only the member fareport overrides.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
