// Stand-in for MPAndroidChart (not served by any registry here): legend settings under the names the
// app calls; the stand-in chart draws the data set's label with the text colour and size.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

    public enum LegendForm { LINE }
    public enum LegendVerticalAlignment { BOTTOM }
    public enum LegendHorizontalAlignment { CENTER }
    public enum LegendOrientation { HORIZONTAL }

    public float textSize = 10f;
    public int textColor = Color.BLACK;

    public void setForm(LegendForm form) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }

    /** Text size. */
    public void setTextSize(float size) {
        textSize = size;
    }

    /** Form size. */
    public void setFormSize(float size) {
    }

    /** Text colour. */
    public void setTextColor(int color) {
        textColor = color;
    }

    /** Draw inside / word wrap. */
    public void setDrawInside(boolean enabled) {
    }

    public void setWordWrapEnabled(boolean enabled) {
    }
}
