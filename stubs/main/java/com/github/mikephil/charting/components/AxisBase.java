// Stand-in for MPAndroidChart (not served by any registry here): what both axes share, under the names
// the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class AxisBase {

    public float minimum;
    public float maximum = Float.NaN;
    public int textColor = Color.GRAY;

    /** Grid dashes: no grid lines are drawn here. */
    public void enableGridDashedLine(float line, float space, float phase) {
    }

    /** Axis minimum. */
    public void setAxisMinimum(float min) {
        minimum = min;
    }

    /** Grid lines. */
    public void setDrawGridLines(boolean draw) {
    }

    /** Label colour. */
    public void setTextColor(int color) {
        textColor = color;
    }

    /** Shows or hides the axis: the stand-in chart draws no axis lines either way. */
    public void setEnabled(boolean enabled) {
    }
}
