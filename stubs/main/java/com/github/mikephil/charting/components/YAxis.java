// Stand-in for MPAndroidChart (not served by any registry here): a y axis with its maximum.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    public void setPosition(YAxisLabelPosition position) {
    }

    /** Axis maximum. */
    public void setAxisMaximum(float max) {
        maximum = max;
    }

    /** Top spacing. */
    public void setSpaceTop(float percent) {
    }
}
