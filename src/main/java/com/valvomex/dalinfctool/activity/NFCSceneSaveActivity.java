/*
 * Edits one scene's power-on level and, for colour-temperature devices, its colour temperature,
 * then hands the edited scene back to the caller. onCreate reads the LevelParams scene, gives it
 * level 1 if it has none, and reads the scene id, product id and dimming curve before initViews
 * builds the controls. Both seek bar listeners write straight into the same sceneInfo object.
 * onSaveClick returns that object with RESULT_OK and the scene id. The back icon finishes without
 * setting a result, so the caller gets no edited scene.
 */
package com.valvomex.dalinfctool.activity;

import app.nfc.util.NfcUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valvomex.dalinfctool.R;

import java.util.Objects;

import base.BaseActivity;

import app.device.ColorTempTable;
import app.device.DaliDeviceType;

import app.settings.Defaults;
import app.settings.LevelParams;

public class NFCSceneSaveActivity extends BaseActivity {
    /**
     * The scene being edited. It is changed in place by every level or temperature change and is
     * returned as is on save.
     */
    private LevelParams sceneInfo;
    /**
     * Passed back unchanged with the result; it is -1 when the caller gave no "SceneId".
     */
    private Integer sceneId;
    private Integer productId;
    /**
     * 0 makes percentages come from ColorTempTable; any other value makes them linear.
     */
    private int dimmingCurve;
    private ImageView backImage;
    private Button saveButton;

    /**
     * The label and the tab styles are set and the bar is positioned before the level listener is
     * attached. Because of that order, the initial setProgress in bindBrightnessControls does not
     * run the listener.
     */
    private void initViews(String title) {
        ((TextView) findViewById(R.id.tvTitle))
                .setText(Objects.isNull(title) ? getString(R.string.str_title_save_config) : title);
        saveButton = findViewById(R.id.btParameterSave);
        backImage = findViewById(R.id.ivBack);
        SeekBar levelBar = findViewById(R.id.sbPowerOnBrightness);
        TextView levelText = findViewById(R.id.tvPowerOnBrightness);
        TextView tabMinimum = findViewById(R.id.tvClose);
        TextView tabMaximum = findViewById(R.id.tvBrightest);
        TextView tabMask = findViewById(R.id.tvMemory);

        tabMask.setText(getString(R.string.parse_bt_mask));

        levelText.setText(buildPowerOnLabel(tabMinimum, tabMaximum, tabMask));

        bindBrightnessControls(levelBar, tabMinimum, tabMaximum, tabMask);

        // Also runs for programmatic setProgress calls, such as the ones made by the three tab
        // handlers. A tab click therefore updates the label, the tab styles and sceneInfo too.
        levelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String message = "";
                // Each of the three preset values selects its own tab and label. Every other value
                // shows a percentage and leaves all tabs unselected.
                if (progress == Defaults.DEFAULT_ISO) {
                    message = progress + " (" + getString(R.string.parse_bt_disable) + ")";
                    NfcUtils.styleFirstTabSelected(NFCSceneSaveActivity.this, tabMinimum, tabMaximum, tabMask);
                } else if (progress == Defaults.DEFAULT_SHUTTER) {
                    message = progress + " (" + getString(R.string.parse_bt_mask) + ")";
                    NfcUtils.styleThirdTabSelected(NFCSceneSaveActivity.this, tabMinimum, tabMaximum, tabMask);
                } else if (progress == Defaults.DEFAULT_APERTURE) {
                    message = progress + " (" + getString(R.string.parse_bt_max) + ")";
                    NfcUtils.styleSecondTabSelected(NFCSceneSaveActivity.this, tabMinimum, tabMaximum, tabMask);
                } else {
                    // With dimming curve 0 the percentage comes from ColorTempTable at index progress - 1;
                    // otherwise it is linear against DEFAULT_APERTURE.
                    double percentage = dimmingCurve == 0 ?
                            ColorTempTable.levelAt(progress-1) :
                            (double) progress/Defaults.DEFAULT_APERTURE*100;
                    // The cast to double happens before the division, so the linear percentage is
                    // not truncated. A progress of half of DEFAULT_APERTURE gives 50.0. The value
                    // is printed unrounded.
                    message= progress + " (" + percentage + "%)";
                    NfcUtils.styleAllTabsNormal(NFCSceneSaveActivity.this, tabMinimum, tabMaximum, tabMask);
                }
                // Every change of the bar, whether by the user or by code, is stored as the
                // scene's level.
                sceneInfo.setInputLevel(progress);
                levelText.setText(message);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Only CCT product ids get the temperature row; for other products the row is hidden and
        // the scene's gamma is never touched.
        if (DaliDeviceType.isCctDevice(productId)) {
            SeekBar temperatureBar = findViewById(R.id.sbPowerOnColorTemperature);
            TextView kelvinText = findViewById(R.id.tvCurColorTemperature);
            TextView defaultButton = findViewById(R.id.tvDefault);
            // The default button starts in its unselected look. onDefaultColorTempClick switches
            // it to the selected look.
            defaultButton.setTextColor(getColor(R.color.colorFontAlpha5));
            defaultButton.setBackground(getDrawable(R.drawable.nfc_button_bg3));
            kelvinText.setText(sceneInfo.getGamma() + "K");
            // Maps kelvin to a bar step: (gamma − TEMP_MIN) / PERCENT_SCALE in integer division,
            // so a kelvin value between steps lands on the lower step. The listener is not
            // attached yet, so gamma is not rewritten here.
            temperatureBar.setProgress((sceneInfo.getGamma()-Defaults.TEMP_MIN) / Defaults.PERCENT_SCALE, true);
            defaultButton.setOnClickListener(v -> onDefaultColorTempClick(temperatureBar, defaultButton, v) );
            // The listener below reads this increment back to turn a step into kelvin, so this
            // line sets the step size in kelvin.
            temperatureBar.setKeyProgressIncrement(Defaults.PERCENT_SCALE);

            temperatureBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Inverse of the mapping above: step 55 gives TEMP_MIN + 55 × PERCENT_SCALE
                    // kelvin, and that value becomes the scene's gamma.
                    int kelvin = Defaults.TEMP_MIN + progress * seekBar.getKeyProgressIncrement();
                    kelvinText.setText(kelvin + "K");
                    sceneInfo.setGamma(kelvin);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
        else {
            findViewById(R.id.rlPowerOnColorTemperature).setVisibility(View.GONE);
        }
    }

    private void onDefaultColorTempClick(SeekBar temperatureBar, TextView defaultButton, View v) {
        // Moving the bar to step 55 runs the temperature listener, which writes the matching
        // kelvin into the scene.
        temperatureBar.setProgress(55, true);
        defaultButton.setTextColor(getColor(R.color.colorWhite));
        defaultButton.setBackground(getDrawable(R.drawable.nfc_button_bg2));
    }

    /**
     * Builds the starting level label from the stored level and styles the tabs to match. The
     * stored level is compared with DEFAULT_RANGE, DEFAULT_SATURATION and DEFAULT_HUE, and linear
     * percentages are taken against NEAR_MAX_CHANNEL.
     */
    private String buildPowerOnLabel(TextView tabMinimum, TextView tabMaximum, TextView tabMask) {
        String text;
        // intValue() on both sides compares numbers; == on two Integer objects would compare
        // object identity.
        if (sceneInfo.getInputLevel().intValue() == Defaults.DEFAULT_RANGE.intValue()) {
            text = getString(R.string.parse_bt_disable);
            text = sceneInfo.getInputLevel() + " (" + text + ")";
            NfcUtils.styleFirstTabSelected(this, tabMinimum, tabMaximum, tabMask);
        } else if (sceneInfo.getInputLevel().intValue() == Defaults.DEFAULT_SATURATION.intValue()) {
            text = getString(R.string.parse_bt_mask);
            text = sceneInfo.getInputLevel() + " (" + text + ")";
            NfcUtils.styleThirdTabSelected(this, tabMinimum, tabMaximum, tabMask);
        } else if (sceneInfo.getInputLevel().intValue() == Defaults.DEFAULT_HUE.intValue()) {
            text = getString(R.string.parse_bt_max);
            text = sceneInfo.getInputLevel() + " (" + text + ")";
            NfcUtils.styleSecondTabSelected(this, tabMinimum, tabMaximum, tabMask);
        } else {
            // With curve 0, level 1 reads table index 0.
            Double percentage = dimmingCurve == 0 ?
                    ColorTempTable.levelAt(sceneInfo.getInputLevel() - 1) :
                    (double) sceneInfo.getInputLevel() / Defaults.NEAR_MAX_CHANNEL * 100;
            text = sceneInfo.getInputLevel() + " (" + percentage + "%)";
            NfcUtils.styleAllTabsNormal(this, tabMinimum, tabMaximum, tabMask);
        }
        return text;
    }

    /**
     * Finishes without setResult, so any edits made to sceneInfo are not handed back.
     */
    private void onBackClick(View view) {
        finish();
    }

    private void onSaveClick(View view) {
        Intent intent = new Intent();
        // The same sceneInfo object that the listeners changed is put into the result.
        intent.putExtra("SceneInfoDTO", sceneInfo);
        intent.putExtra("SceneId", sceneId);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onMinBrightnessClick(SeekBar levelBar, TextView tabMinimum, TextView tabMaximum, TextView tabMask, View v) {
        // The bar listener then stores this level in the scene and rewrites the label.
        levelBar.setProgress(Defaults.DEFAULT_ISO, true);
        NfcUtils.styleFirstTabSelected(this, tabMinimum, tabMaximum, tabMask);
    }

    private void onMaxBrightnessClick(SeekBar levelBar, TextView tabMinimum, TextView tabMaximum, TextView tabMask, View v) {
        levelBar.setProgress(Defaults.DEFAULT_APERTURE, true);
        NfcUtils.styleSecondTabSelected(this, tabMinimum, tabMaximum, tabMask);
    }

    private void onMaskBrightnessClick(SeekBar levelBar, TextView tabMinimum, TextView tabMaximum, TextView tabMask, View v) {
        levelBar.setProgress(Defaults.DEFAULT_SHUTTER, true);
        NfcUtils.styleThirdTabSelected(this, tabMinimum, tabMaximum, tabMask);
    }

    private void bindBrightnessControls(SeekBar levelBar, TextView tabMinimum, TextView tabMaximum, TextView tabMask) {
        // onCreate has already given a scene without a level the level 1.
        levelBar.setProgress(sceneInfo.getInputLevel(), true);

        // Picks the highlighted tab by comparing the level with DEFAULT_ISO, DEFAULT_APERTURE and
        // DEFAULT_SHUTTER, the same constants the bar listener uses.
        if (sceneInfo.getInputLevel().intValue() == Defaults.DEFAULT_ISO.intValue()) {
            NfcUtils.styleFirstTabSelected(this, tabMinimum, tabMaximum, tabMask);
        } else if (sceneInfo.getInputLevel().intValue() == Defaults.DEFAULT_APERTURE.intValue()) {
            NfcUtils.styleSecondTabSelected(this, tabMinimum, tabMaximum, tabMask);
        } else if (sceneInfo.getInputLevel().intValue() == Defaults.DEFAULT_SHUTTER.intValue()) {
            NfcUtils.styleThirdTabSelected(this, tabMinimum, tabMaximum, tabMask);
        } else {
            NfcUtils.styleAllTabsNormal(this, tabMinimum, tabMaximum, tabMask);
        }
        // Each handler gets the same bar and tab views, so any tab can restyle all three.
        tabMinimum.setOnClickListener(v -> onMinBrightnessClick(levelBar, tabMinimum, tabMaximum, tabMask, v) );
        tabMaximum.setOnClickListener(v -> onMaxBrightnessClick(levelBar, tabMinimum, tabMaximum, tabMask, v) );
        tabMask.setOnClickListener(v -> onMaskBrightnessClick(levelBar, tabMinimum, tabMaximum, tabMask, v) );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_scene_set);

        Intent intent = getIntent();
        sceneInfo = (LevelParams) intent.getSerializableExtra("SceneInfoDTO");
        // A scene with no level yet starts at 1, before the label and the bar read it.
        if (Objects.isNull(sceneInfo.getInputLevel())) sceneInfo.setInputLevel(1);
        // Missing extras give scene id -1, product id 0 and curve 0, which is the table-based
        // curve.
        sceneId = intent.getIntExtra("SceneId", -1);
        productId = intent.getIntExtra("ProductId", 0);
        dimmingCurve = intent.getIntExtra("DimmingCurve", 0);
        // Must run after the fields above are set, because initViews reads sceneInfo, productId
        // and dimmingCurve.
        initViews(intent.getStringExtra("Title"));

        backImage.setOnClickListener(this::onBackClick);
        saveButton.setOnClickListener(this::onSaveClick);
    }
}
