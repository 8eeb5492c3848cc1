// Stand-in for the SnappingStepper widget (not served by any registry here): a minus button, a value
// text and a plus button, with the members the app calls, written from what those callers need:
// no upper bound unless setMaxValue is called; a step hands the listener the new value while
// getValue() still returns the old one, and stores it unless the listener called setValue.
package com.bigkoo.snappingstepper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnappingStepper extends LinearLayout {

    public interface OnValueChangeListener {
        void onValueChange(View view, int value);
    }

    private final TextView valueText;
    private int value;
    private int minValue;
    private int maxValue = Integer.MAX_VALUE;
    private String text;
    private OnValueChangeListener listener;
    private boolean valueSet;

    public SnappingStepper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TextView minus = button(context, "-");
        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        TextView plus = button(context, "+");
        addView(minus, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(valueText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
        addView(plus, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        minus.setOnClickListener(v -> step(-1));
        plus.setOnClickListener(v -> step(1));
        show();
    }

    private static TextView button(Context context, String label) {
        TextView b = new TextView(context);
        b.setText(label);
        b.setGravity(Gravity.CENTER);
        b.setTextSize(22);
        return b;
    }

    private void step(int delta) {
        int next = Math.max(minValue, Math.min(maxValue, value + delta));
        if (next != value) {
            valueSet = false;
            if (listener != null) {
                listener.onValueChange(this, next);
            }
            if (!valueSet) {
                setValue(next);
            }
        }
    }

    /** Shows the set text, or the value while the text is empty. */
    private void show() {
        valueText.setText(text == null || text.isEmpty() ? String.valueOf(value) : text);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        valueSet = true;
        show();
    }

    public void setText(String text) {
        this.text = text;
        show();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }
}
