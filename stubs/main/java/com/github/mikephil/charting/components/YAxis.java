// Stand-in for MPAndroidChart (not served by any registry here): a y axis with its maximum.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    public void setPosition(YAxisLabelPosition position) {
    }

    /** Axis maximum. */
    public void G(float max) {
        maximum = max;
    }

    /** Top spacing. */
    public void h0(float percent) {
    }
}
