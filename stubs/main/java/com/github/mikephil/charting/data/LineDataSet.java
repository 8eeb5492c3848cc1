// Stand-in for MPAndroidChart (not served by any registry here): a line's points and style, under the
// short member names the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.List;

public class LineDataSet {

    final List<Entry> entries;
    final String label;
    public float lineWidth = 1f;
    public float circleRadius = 2f;
    public int color = Color.BLUE;
    public boolean drawFilled;
    public Drawable fill;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    /** Line width. */
    public void E0(float width) {
        lineWidth = width;
    }

    /** Circle radius. */
    public void H0(float radius) {
        circleRadius = radius;
    }

    /** Line and circle colour. */
    public void p0(int color) {
        this.color = color;
    }

    /** Circle hole: drawn solid here either way. */
    public void I0(boolean hole) {
    }

    /** Value text size and whether to draw values: no values are drawn here. */
    public void r0(float size) {
    }

    public void q0(boolean draw) {
    }

    /** Dashed line: drawn solid here. */
    public void A0(float line, float space, float phase) {
    }

    /** Whether to fill below the line. */
    public void C0(boolean filled) {
        drawFilled = filled;
    }

    /** The fill below the line. */
    public void D0(Drawable drawable) {
        fill = drawable;
    }

    /** Highlight indicator: no touch here. */
    public void B0(boolean enabled) {
    }
}
