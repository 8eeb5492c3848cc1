// Stand-in for MPAndroidChart (not served by any registry here): a line's points and style, with the
// members the app calls.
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
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    /** Circle radius. */
    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    /** Line and circle colour. */
    public void setColor(int color) {
        this.color = color;
    }

    /** Circle hole: drawn solid here either way. */
    public void setDrawCircleHole(boolean hole) {
    }

    /** Value text size and whether to draw values: no values are drawn here. */
    public void setValueTextSize(float size) {
    }

    public void setDrawValues(boolean draw) {
    }

    /** Dashed line: drawn solid here. */
    public void enableDashedLine(float line, float space, float phase) {
    }

    /** Whether to fill below the line. */
    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    /** The fill below the line. */
    public void setFillDrawable(Drawable drawable) {
        fill = drawable;
    }

    /** Highlight indicator: no touch here. */
    public void setDrawHighlightIndicators(boolean enabled) {
    }
}
