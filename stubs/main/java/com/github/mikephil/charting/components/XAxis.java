// Stand-in for MPAndroidChart (not served by any registry here): the x axis and its label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    public ValueFormatter formatter;
    public int labelCount;

    public void setPosition(XAxisPosition position) {
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
    }

    /** Granularity on, and its step. */
    public void setGranularityEnabled(boolean enabled) {
    }

    public void setGranularity(float granularity) {
    }

    public void J(boolean enabled) {
    }

    /** Label count. */
    public void setLabelCount(int count) {
        labelCount = count;
    }
}
