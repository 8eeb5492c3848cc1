/*
 * Edits the eight timed entries (ValueTriplet) of a ParamGroup passed as "CLOInfo". Each entry is
 * shown as a radio button with a text line and plotted on an MPAndroidChart line chart. Tapping a
 * slot derives an allowed time window from the neighbouring active entries and opens
 * NFCTimeBrightnessSetActivity for request 1007. Requests 1010 and 1011 replace the whole entry
 * list from Gson JSON. A switch toggles the group id between two Defaults values and shows or
 * hides the parameter layout. Saving returns the group, edited in place, as the "CLOInfo" result.
 */
package com.valvomex.dalinfctool.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvomex.dalinfctool.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import base.BaseActivity;

import app.settings.Defaults;
import app.settings.ParamGroup;
import app.settings.ValueTriplet;

public class NFCCLOSetActivity extends BaseActivity {


    private LineChart chart;


    private RelativeLayout parameterLayout;


    private TextView saveText;
    private ImageView backButton;

    private ParamGroup cloInfo;
    /**
     * Slot i uses radioIds[i] for its button and textIds[i] for its text. The array length of
     * eight sets how many entries the group is padded to and how far the window search scans.
     */
    private final Integer[] radioIds = {R.id.rtnRatedCurrent1, R.id.rtnRatedCurrent2, R.id.rtnRatedCurrent3,
            R.id.rtnRatedCurrent4, R.id.rtnRatedCurrent5, R.id.rtnRatedCurrent6, R.id.rtnRatedCurrent7,
            R.id.rtnRatedCurrent8
    };
    /**
     * Kept index-aligned with radioIds; updateSlotText reads both arrays at the same position.
     */
    private final Integer[] textIds = {R.id.tvRatedCurrent1, R.id.tvRatedCurrent2, R.id.tvRatedCurrent3,
            R.id.tvRatedCurrent4, R.id.tvRatedCurrent5, R.id.tvRatedCurrent6, R.id.tvRatedCurrent7,
            R.id.tvRatedCurrent8
    };
    private Switch autoAddSwitch;

    /**
     * Holds one x-axis label per entry. buildChartEntries rebuilds it and the axis formatter reads
     * it, so it must be filled before setupChart runs.
     */
    protected String[] timeLabels = null;
    private final int highlightColor = Color.parseColor("#67D1A9");
    private Integer productId = null;
    private int psSwitchStatus = 0;

    /**
     * Builds one chart point per entry at x = index. An entry whose third equals DEFAULT_MAGENTA
     * sets the plotted value to its second and labels the point with its first. Any other entry
     * repeats the last active value with a blank label, which draws steps. For example,
     * (0,80,magenta), (other), (6,40,magenta) plot 80, 80, 40 with labels "0", "", "6". Inactive
     * entries before the first active one plot 0.
     */
    private ArrayList<Entry> buildChartEntries() {
        ArrayList<Entry> values = new ArrayList<Entry>();
        List<ValueTriplet> entries = cloInfo.getEntries();
        int count = entries.size();
        timeLabels = new String[count];
        int value = 0;
        for (int i = 0; i < count; i++) {
            ValueTriplet t = entries.get(i);
            if (Defaults.DEFAULT_MAGENTA.intValue() == t.getThird()) {
                value = t.getSecond();
                timeLabels[i] = "" + t.getFirst();
            } else {
                timeLabels[i] = "";
            }
            values.add(new Entry(i, value));
        }
        return values;
    }


    private void initTimeSlots() {
        // A missing list starts empty and is padded like any other.
        if (cloInfo.getEntries() == null) {
            cloInfo.setEntries(new ArrayList<>());
        }
        // Pads the list up to eight entries. A longer list is kept, but only its first eight
        // entries get buttons.
        int count = cloInfo.getEntries().size();
        for (int i = count; i < radioIds.length; i++) {
            cloInfo.getEntries().add(new ValueTriplet());
        }

        for (int i = 0; i < radioIds.length; i++) {
            RadioButton slotButton = findViewById(radioIds[i]);
            // The tag holds the slot index, which the click listener and onTimeSlotClick read
            // back.
            slotButton.setTag(i);
            ValueTriplet triplet = cloInfo.getEntries().get(i);
            updateSlotText(triplet, i);
            // The listener looks the slot's triplet up at click time, so replaced entries are seen.
            slotButton.setOnClickListener(e -> onTimeSlotClick(cloInfo.getEntries().get((Integer) e.getTag()), e));
        }
    }


    private void initViews() {

        TextView title = findViewById(R.id.tvTitle);
        title.setText(getString(R.string.str_title_clo_config));

        parameterLayout = findViewById(R.id.rlColParameter);

        saveText = findViewById(R.id.tvRight);

        autoAddSwitch = findViewById(R.id.stAutoAddAddress);

        chart = findViewById(R.id.lineChart);
        backButton = findViewById(R.id.ivBack);
        //显示保存按钮
        saveText.setText(getString(R.string.parse_bt_save));
        saveText.setVisibility(View.VISIBLE);
        // Without a passed group, a default ParamGroup of DEFAULT_ENTRY_SIZE entries is used.
        if (Objects.isNull(cloInfo)) {
            cloInfo = new ParamGroup(Defaults.DEFAULT_ENTRY_SIZE);
        }

        // A non-zero group id turns auto-add on. This runs before the change listener is attached,
        // so the initial setChecked does not call back.
        setAutoAdd(cloInfo.getGroupId().intValue() != 0 ? true : false);
        initTimeSlots();
        autoAddSwitch.setOnCheckedChangeListener(this::onAutoAddChanged);

    }


    /**
     * Unchecks the tapped button, because its checked look is managed by updateSlotText. It then
     * derives the window: min is one past the time of the last active (magenta) entry before the
     * slot, and max is the time of the first active entry after it. Both searches run only when
     * idx > 0, so slot 0 always gets min 0. Example: earlier active times 2 and 5, next active
     * time 9 gives min 6 and max 9.
     */
    private void onTimeSlotClick(ValueTriplet triplet, View view) {

        RadioButton rb = (RadioButton) view;
        int idx = (Integer) rb.getTag();
        rb.setChecked(false);
        int min = 0;
        int max = -1;

        if (idx > 0) {
            for (int i = 0; i < idx; i++) {
                ValueTriplet vt = cloInfo.getEntries().get(i);
                if (vt.getThird() == Defaults.DEFAULT_MAGENTA) {
                    min = vt.getFirst() + 1;
                }
            }
            for (int i = idx + 1; i < radioIds.length; i++) {
                ValueTriplet vt = cloInfo.getEntries().get(i);
                if (vt.getThird() == Defaults.DEFAULT_MAGENTA) {
                    max = vt.getFirst();
                    break;
                }
            }
        }

        // Since min is never negative, this rejects the slot only when a later active entry leaves
        // no time after min.
        if (min >= 0 && max >= 0) {
            int interval = max - min;
            if (interval <= 0) {
                Toast.makeText(getApplicationContext(), R.string.str_no_select_time_range, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // With no later active entry, max is still -1 and falls back to DEFAULT_MODE. A found time
        // of 0 also falls back.
        if (max <= 0) max = Defaults.DEFAULT_MODE;
        // A DEFAULT_YELLOW slot is seeded with min and DEFAULT_ORIENTATION before it is sent for
        // editing.
        if (triplet.getThird() == Defaults.DEFAULT_YELLOW) {
            triplet.setFirst(min);
            triplet.setSecond(Defaults.DEFAULT_ORIENTATION);
        }

        Intent intent = new Intent(this, NFCTimeBrightnessSetActivity.class);
        intent.putExtra("Number", idx);
        intent.putExtra("TimeBegin", min);
        intent.putExtra("TimeEnd", max);
        intent.putExtra("TimeAndBrightness", triplet);
        // The result comes back as request 1007 and is copied into slot "Number".
        startActivityForResult(intent, 1007);


    }


    private void onAutoAddChanged(CompoundButton btn, boolean add) {
        setAutoAdd(add);
    }

    private void onBackClick(View v) {
        finish();
    }


    /**
     * Slot edits mutate cloInfo in place, so this extra carries every change made on the screen.
     */
    private void onSaveClick(View v) {
        Intent data = new Intent(this, NFCParameterSetActivity.class);
        data.putExtra("CLOInfo", cloInfo);
        setResult(RESULT_OK, data);
        finish();
    }


    /**
     * Keeps the switch, the layout visibility and the group id in step: DEFAULT_MAGENTA when on,
     * DEFAULT_YELLOW when off.
     */
    private void setAutoAdd(boolean add) {

        if (add) {
            autoAddSwitch.setChecked(true);
            parameterLayout.setVisibility(View.VISIBLE);
            cloInfo.setGroupId(Defaults.DEFAULT_MAGENTA);
        } else {
            autoAddSwitch.setChecked(false);
            parameterLayout.setVisibility(View.GONE);
            cloInfo.setGroupId(Defaults.DEFAULT_YELLOW);
        }
    }


    /**
     * A slot counts as active only when the triplet has a first, a second and a positive third. An
     * active slot shows time and brightness with a checked, white button. Any other slot shows an
     * unchecked, grey button and the invalid label.
     */
    private void updateSlotText(ValueTriplet triplet, int idx) {
        RadioButton btn = findViewById(radioIds[idx]);
        TextView slotText = findViewById(textIds[idx]);
        int color = getColor(R.color.colorFontAlpha5);
        if (Objects.nonNull(triplet) && Objects.nonNull(triplet.getFirst()) &&
                Objects.nonNull(triplet.getSecond()) && triplet.getThird() > 0) {
            int time = triplet.getFirst();
            int brightness = triplet.getSecond();
            String value = getString(R.string.str_from_time_brightness, time, brightness);
            slotText.setText(value);
            btn.setChecked(true);
            btn.setTextColor(Color.WHITE);
            color = Color.WHITE;
        } else {
            btn.setChecked(false);
            btn.setTextColor(getColor(R.color.colorFontAlpha5));
            slotText.setText(getString(R.string.clo_item_invalid));

        }
        slotText.setTextColor(color);
    }


    /**
     * Sets up a static chart: touch and drag off, y axis fixed to 0–100, right axis hidden, and
     * one x label per entry through timeLabels. It ends with an empty LineData, which setChartData
     * requires before it will draw.
     */
    public void setupChart() {
        chart.setDrawGridBackground(false);
        chart.setDescription(null);
        chart.setDrawBorders(true);
        chart.setBorderWidth(0.5f);
        chart.setBorderColor(ContextCompat.getColor(this, R.color.colorFontAlpha5));
        chart.setTouchEnabled(false);
        chart.setPinchZoom(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(true);
        Legend legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);
        legend.setXEntrySpace(5f);
        legend.setYEntrySpace(5f);
        legend.setTextSize(10.67f);
        legend.setFormSize(10f);
        legend.setTextColor(ContextCompat.getColor(this, R.color.colorFont));
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setWordWrapEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new ValueFormatter() {


            @Override
            public String getFormattedValue(float value) {
                // Axis values are cast to an index; granularity 1 keeps them whole and within the
                // label array.
                return timeLabels[(int) value];
            }
        });
        xAxis.setDrawGridLines(false);

        xAxis.J(true);
        xAxis.setLabelCount(timeLabels.length);
        xAxis.setTextColor(ContextCompat.getColor(this, R.color.colorFontAlpha5));
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMaximum(100f);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTextColor(ContextCompat.getColor(this, R.color.colorFontAlpha5));
        leftAxis.setSpaceTop(10f);
        LineData data = new LineData();
        chart.setData(data);
    }


    /**
     * Acts only on RESULT_OK. Request 1007 copies the returned triplet's fields into the existing
     * entry and refreshes that slot. Request 1010 replaces every entry with a non-empty list and
     * refreshes each slot's text. Request 1011 replaces the entries but returns before any slot or
     * chart refresh. Only 1007 and 1010 reach the chart rebuild at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            List<ValueTriplet> list = null;

            if (requestCode == 1007) {

                Serializable tb = data.getSerializableExtra("TimeAndBrightness");
                Integer number = data.getIntExtra("Number", -1);
                // A missing "Number" extra reads as -1 and is ignored.
                if (number < 0) return;
                ValueTriplet current = cloInfo.getEntries().get(number);
                ValueTriplet tnb = (ValueTriplet) tb;
                if (Objects.nonNull(current)) {
                    current.setSecond(tnb.getSecond());
                    current.setThird(tnb.getThird());
                    current.setFirst(tnb.getFirst());
                }
                updateSlotText(tnb, number);
            } else if (requestCode == 1011) {
                // The entries are cleared before parsing, so a null parse leaves the group empty.
                cloInfo.getEntries().clear();
                String json = data.getStringExtra("List");
                list = new Gson().fromJson(json, new TypeToken<List<ValueTriplet>>() {
                }.getType());
                if (Objects.isNull(list)) return;
                cloInfo.getEntries().addAll(list);
                return;
            } else if (requestCode == 1010) {
                String json = data.getStringExtra("List");
                list = new Gson().fromJson(json, new TypeToken<List<ValueTriplet>>() {
                }.getType());
                // Unlike 1011, a null or empty list is ignored here and the current entries stay.
                if (Objects.isNull(list) || list.size() <= 0) return;
                cloInfo.getEntries().clear();
                for (int i = 0; i < list.size(); i++) {
                    updateSlotText(list.get(i), i);
                }
                cloInfo.getEntries().addAll(list);
            } else {
                return;
            }

            // Labels and points are rebuilt from the updated entries before the chart is redrawn.
            ArrayList<Entry> values = buildChartEntries();
            setChartData(values, getString(R.string.title_operation_hours));

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_clo_set);

        // May be null, in which case initViews substitutes a default group.
        cloInfo = (ParamGroup) getIntent().getSerializableExtra("CLOInfo");
        productId = getIntent().getIntExtra("ProductId", 0);
        psSwitchStatus = getIntent().getIntExtra("PSSwitchStatus", 0);
        initViews();

        backButton.setOnClickListener(this::onBackClick);
        saveText.setOnClickListener(this::onSaveClick);

        // Built before setupChart, because the axis setup reads the length of timeLabels.
        ArrayList<Entry> values = buildChartEntries();
        setupChart();
        setChartData(values, getString(R.string.title_operation_hours));

    }


    /**
     * Does nothing until setupChart has set a LineData. It then adds one dashed, filled data set
     * built from values and notifies the data and chart of the change. It caps the visible x range
     * at the label count and redraws with a one-second x animation.
     */
    public void setChartData(ArrayList<Entry> values, String name) {
        LineData data = chart.getData();
        if (Objects.nonNull(data)) {
            data.g();
            data.i();
            LineDataSet set1 = new LineDataSet(values, name);
            set1.setLineWidth(1.5f);
            set1.setCircleRadius(3.5f);
            set1.setColor(highlightColor);
            set1.setDrawCircleHole(false);

            set1.setValueTextSize(10f);
            set1.setDrawValues(false);
            set1.enableDashedLine(10f, 5f, 0f);

            set1.setDrawFilled(true);
            set1.setFillDrawable(getResources().getDrawable(R.drawable.clo_table_bg));

            set1.setDrawHighlightIndicators(true);

            data.addDataSet(set1);
            // let the chart know its data has changed
            data.notifyDataChanged();
            chart.notifyDataSetChanged();
            chart.setVisibleXRangeMaximum(timeLabels.length);
            chart.invalidate();

            chart.animateX(1000);
        }
    }

}
