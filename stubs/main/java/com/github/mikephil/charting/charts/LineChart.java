// Stand-in for MPAndroidChart's LineChart (not served by any registry here): a view that draws each
// data set's line through its entries, the fill below it, the border, the x labels and the legend,
// with the members the app calls under the names it calls them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {

    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis leftAxis = new YAxis();
    private final YAxis rightAxis = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private boolean drawBorders;
    private float borderWidth = 1f;
    private int borderColor;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored in this stub; MPAndroidChart fills the grid background when this is true.
     */
    public void setDrawGridBackground(boolean draw) {
    }

    public void setDescription(String description) {
    }

    public void setDrawBorders(boolean draw) {
        drawBorders = draw;
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    /**
     * Touch, pinch zoom, drag and scale settings are ignored: this view handles no gestures,
     * unlike MPAndroidChart's chart, which pans and zooms with them.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setVisibleXRangeMaximum(float range) {
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return leftAxis;
    }

    public YAxis getAxisRight() {
        return rightAxis;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Data changed: redraw. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Animates along x: drawn at once here. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float text = legend.textSize * getResources().getDisplayMetrics().scaledDensity;
        float left = text * 2, top = text, right = getWidth() - text, bottom = getHeight() - text * 3;
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(borderColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        if (data == null) {
            return;
        }
        // x spans labelCount - 1 and y the axis minimum to maximum, with 100 when no maximum is
        // set; MPAndroidChart takes unset axis ranges from the data instead.
        float maxX = Math.max(1, xAxis.labelCount - 1);
        float minY = leftAxis.minimum;
        float maxY = Float.isNaN(leftAxis.maximum) ? 100 : leftAxis.maximum;
        paint.setTextSize(text);
        for (LineDataSet set : data.getDataSets()) {
            Path line = new Path();
            float firstX = 0, lastX = 0;
            for (int i = 0; i < set.getEntries().size(); i++) {
                Entry e = set.getEntries().get(i);
                float x = left + (right - left) * e.getX() / maxX;
                float y = bottom - (bottom - top) * (e.getY() - minY) / (maxY - minY);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.color);
                canvas.drawCircle(x, y, set.circleRadius * getResources().getDisplayMetrics().density, paint);
                lastX = x;
                if (i == 0) {
                    firstX = x;
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
                if (xAxis.formatter != null) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(xAxis.textColor);
                    canvas.drawText(xAxis.formatter.getFormattedValue(e.getX()), x, bottom + text, paint);
                }
            }
            drawSet(canvas, set, line, firstX, lastX, bottom);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(legend.textColor);
            // Every set's label goes to the same centred point without a legend form, unlike
            // MPAndroidChart, which lays legend entries side by side.
            canvas.drawText(set.getLabel(), getWidth() / 2f, getHeight() - text / 2, paint);
        }
    }

    private void drawSet(Canvas canvas, LineDataSet set, Path line, float firstX, float lastX, float bottom) {
        if (set.drawFilled && set.fill != null) {
            Path area = new Path(line);
            area.lineTo(lastX, bottom);
            area.lineTo(firstX, bottom);
            area.close();
            canvas.save();
            canvas.clipPath(area);
            set.fill.setBounds((int) firstX, 0, (int) lastX, (int) bottom);
            set.fill.draw(canvas);
            canvas.restore();
        }
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.color);
        paint.setStrokeWidth(set.lineWidth * density);
        canvas.drawPath(line, paint);
    }
}
