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

    /** Entry spaces. */
    public void K(float space) {
    }

    public void J(float space) {
    }

    /** Text size. */
    public void i(float size) {
        textSize = size;
    }

    /** Form size. */
    public void P(float size) {
    }

    /** Text colour. */
    public void h(int color) {
        textColor = color;
    }

    /** Draw inside / word wrap. */
    public void G(boolean enabled) {
    }

    public void O(boolean enabled) {
    }
}
