/*
 * Edits one numbered step of a time and brightness list held in a ValueTriplet. The first value is
 * the time in kh, picked from TimeBegin up to but not including TimeEnd. The second is the
 * brightness from 1 to PERCENT_SCALE percent, and the third is an on/off flag. Pickers report back
 * through onItemSelected, with type 0 for time and 1 for brightness. Save and back both return
 * RESULT_OK with the step number and the triplet. Save recomputes the flag from the values, while
 * back keeps the flag the switch last set. Step 0 has a fixed time.
 */
package com.valvomex.dalinfctool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.valvomex.dalinfctool.R;

import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;

import dialog.DialogHelper;
import dialog.ItemSelectListener;

import app.settings.Defaults;
import app.settings.NamedValue;
import app.settings.ValueTriplet;

public class NFCTimeBrightnessSetActivity extends BaseActivity implements ItemSelectListener {
    /**
     * Step index from the caller, -1 if absent. Step 0 always shows 0kh and never opens the time
     * picker.
     */
    private int number;
    private ImageView backImage;
    private TextView timeText;
    private TextView brightnessText;
    private RelativeLayout timeLayout;
    private RelativeLayout brightnessLayout;
    private Switch powerSwitch;
    /**
     * The third value is DEFAULT_MAGENTA when the step is on and DEFAULT_YELLOW when it is off.
     */
    private ValueTriplet timeAndBrightness;
    private Button emptyButton;
    private Button saveButton;
    private final List<NamedValue> timeOptions = new ArrayList<>();
    private final List<NamedValue> brightnessOptions = new ArrayList<>();
    private final DialogHelper optionPicker = new DialogHelper();
    /**
     * Half-open range for the time options; a picker position is added to timeBegin to get the
     * time.
     */
    private int timeBegin = 0;
    private int timeEnd = 0;

    private void initViews(int number){
        ((TextView)findViewById(R.id.tvTitle)).setText(getString(R.string.title_time_and_level) + "(" + (number + 1) + ")");
        backImage = findViewById(R.id.ivBack);
        timeLayout = findViewById(R.id.rlTime);
        timeText = findViewById(R.id.tvTime);
        brightnessText = findViewById(R.id.tvCurBrightness);
        brightnessLayout = findViewById(R.id.rlBrightness);
        powerSwitch = findViewById(R.id.stPowerSwitch);
        emptyButton = findViewById(R.id.btEmpty);
        saveButton = findViewById(R.id.btSave);
        timeText.setText(number == 0 ? "0kh" : timeAndBrightness.getFirst() + "kh");
        brightnessText.setText(timeAndBrightness.getSecond() + "%");

        timeLayout.setOnClickListener(v -> onTimeClick(number, v));
        brightnessLayout.setOnClickListener(this::onBrightnessClick);
        // TimeBegin 2 with TimeEnd 5 gives "2kh", "3kh" and "4kh". Equal bounds give an empty
        // list.
        for (int i = timeBegin; i < timeEnd; i++) {
            timeOptions.add(new NamedValue(String.valueOf(i) + "kh"));
        }
        int i = 0;
        // The post-increment makes the list run from "1%" to PERCENT_SCALE + "%", so picker
        // position p means brightness p + 1.
        while (i++ < Defaults.PERCENT_SCALE) {
            brightnessOptions.add(new NamedValue(String.valueOf(i) + "%"));
        }

        emptyButton.setOnClickListener(this::onEmptyClick);
        saveButton.setOnClickListener(v -> onSaveClick(number, v));
        // Set before the listener is attached, so the starting state does not run
        // onPowerSwitchChanged or rewrite the flag.
        powerSwitch.setChecked(timeAndBrightness.getThird() == Defaults.DEFAULT_MAGENTA.intValue());
        if (!powerSwitch.isChecked()) {
            timeLayout.setVisibility(View.GONE);
            brightnessLayout.setVisibility(View.GONE);
        }
        powerSwitch.setOnCheckedChangeListener((v, isChecked)->onPowerSwitchChanged(v, isChecked));
    }

    private void onTimeClick(int number, View v){
        int id = 0;
        String timeLabel = timeText.getText().toString();
        // Finds the current label in the options, ignoring case, so the picker opens on the
        // current value.
        for (id = 0; id < timeOptions.size(); id++) {
            if (timeLabel.equalsIgnoreCase(timeOptions.get(id).getText())) {
                break;
            }
        }
        // Fall back to the first entry when the current label is not in the list
        if (id >= timeOptions.size()) {
            id = 0;
        }
        // For step 0 the search still runs, but no picker opens.
        if (number != 0) {
            optionPicker.showPickerDialog(this, timeOptions,
                    getString(R.string.bt_time), 0, this, id, 0);
        }
    }

    private void onBrightnessClick(View v){
        int id = 0;
        String brightnessLabel = brightnessText.getText().toString();
        for (id = 0; id < brightnessOptions.size(); id++) {
            if (brightnessLabel.equalsIgnoreCase(brightnessOptions.get(id).getText())) {
                break;
            }
        }
        // Fall back to the first entry when the current label is not in the list
        if (id >= brightnessOptions.size()) {
            id = 0;
        }
        optionPicker.showPickerDialog(this, brightnessOptions,
                getString(R.string.bt_level), 1, this, id, 0);
    }

    private void onEmptyClick(View v){
        // The labels become "0" without the "kh" or "%" suffix. The next picker search then finds
        // no match and opens on the first entry.
        timeText.setText("0");
        brightnessText.setText("0");
        timeAndBrightness.setSecond(0);
        timeAndBrightness.setFirst(0);
    }

    private void onSaveClick(int number, View v){
        // For a step above 0, both time and brightness must be positive; for step 0, only
        // brightness must be. Step 2 with time 0 is saved as off even when the switch is on.
        if ((number > 0 && timeAndBrightness.getSecond() > 0 && timeAndBrightness.getFirst() > 0)
                || (number == 0 && timeAndBrightness.getSecond() > 0) ) {
            timeAndBrightness.setThird(Defaults.DEFAULT_MAGENTA);
        } else {
            timeAndBrightness.setThird(Defaults.DEFAULT_YELLOW);
        }

        // The target class only labels the intent; setResult delivers it to whichever activity
        // started this one.
        Intent intent = new Intent(this, NFCCLOSetActivity.class);
        intent.putExtra("Number", number);
        intent.putExtra("TimeAndBrightness", timeAndBrightness);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void onPowerSwitchChanged(CompoundButton v, boolean isChecked){
        timeAndBrightness.setThird(isChecked ? Defaults.DEFAULT_MAGENTA : Defaults.DEFAULT_YELLOW);
        timeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        brightnessLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    private void onBackClick(View v){
        returnResult();
    }

    /**
     * Returns the triplet with the picker edits already applied and the flag as the switch left
     * it.
     */
    private void returnResult(){
        Intent intent = new Intent(this, NFCCLOSetActivity.class);
        intent.putExtra("Number", number);
        intent.putExtra("TimeAndBrightness", timeAndBrightness);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemSelected(NamedValue value, int type, int position){
        if (type == 0) {
            // Time position 0 means timeBegin, matching how the list was built.
            timeAndBrightness.setFirst(timeBegin + position);
            timeText.setText(value.getText());
        } else {
            timeAndBrightness.setSecond(position + 1);
            brightnessText.setText(value.getText());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_time_brightness_set);
        Intent intent = getIntent();
        number = intent.getIntExtra("Number", -1);
        timeBegin = intent.getIntExtra("TimeBegin", 0);
        // A missing "TimeEnd" falls back to DEFAULT_MODE.
        timeEnd = intent.getIntExtra("TimeEnd", Defaults.DEFAULT_MODE);
        // The triplet must be in the intent, because initViews reads it right away.
        timeAndBrightness = (ValueTriplet)intent.getSerializableExtra("TimeAndBrightness");

        initViews(number);

        backImage.setOnClickListener(this::onBackClick);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If it is the back key
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key returns the same result as the back icon and is consumed.
            returnResult();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
