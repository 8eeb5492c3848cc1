/*
 * Creates a saved project. The user enters a name, picks one of six manufacturer buttons, and
 * either picks one of eight rated-current buttons or types a custom mA value. Saving fills a
 * ProfileSettings, serialises it, and inserts a ProjectEntity through an EntityQuery over the
 * greenDAO ProjectEntityDao. An optional ProfileSettings in the "ProductInfoDTO" extra pre-fills
 * the name and restores both selections. Each button list acts as a hand-built radio group:
 * clicking one restyles the others as unchecked and clears the custom field.
 */
package com.valvomex.dalinfctool.activity;

import app.nfc.util.AppLog;
import app.nfc.util.ButtonStyler;
import app.nfc.util.EntityQuery;
import app.nfc.util.NfcUtils;
import app.nfc.util.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valvomex.dalinfctool.R;
import com.valvomex.dalinfctool.manager.DaoManager;
import com.valvomex.dalinfctool.manager.greendao.ProjectEntity;
import com.valvomex.dalinfctool.manager.greendao.ProjectEntityDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import base.BaseActivity;

import app.settings.ProfileSettings;

public class NFCAddProjectActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = NFCAddProjectActivity.class.getSimpleName();

    private EditText nameEdit, customValueEdit;
    private Button saveButton;

    private EntityQuery<ProjectEntity> projectManager;

    private List<RadioButton> manufacturerButtons;
    private List<RadioButton> ratedCurrentButtons;

    private ImageView backButton;
    private ProfileSettings productInfo;

    /**
     * Scans in list order and returns the tag of the first checked button, cast to String, or null
     * when none is checked. Saving parses this tag as the manufacturer index.
     */
    private String getCheckedTag(List<RadioButton> buttons) {
        for (int i = 0; i < buttons.size(); i++) {
            RadioButton radio = buttons.get(i);
            if (radio.isChecked()) {
                return (String) radio.getTag();
            }
        }
        return null;
    }


    /**
     * Same scan as getCheckedTag but returns the visible label. A current label such as "700mA" is
     * later split on "mA" to get 700.
     */
    private String getCheckedText(List<RadioButton> list) {
        for (int i = 0; i < list.size(); i++) {
            RadioButton radio = list.get(i);
            if (radio.isChecked()) {
                return radio.getText().toString();
            }
        }
        return null;
    }


    /**
     * Clears an existing list instead of appending, so repeat calls never hold duplicate buttons.
     * Selection is restored by profile code (type 0) before the click listeners are attached.
     */
    private void initManufacturerButtons() {
        if (Objects.isNull(manufacturerButtons)) {
            manufacturerButtons = new ArrayList<>();
        } else {
            manufacturerButtons.clear();
        }
        manufacturerButtons.add(findViewById(R.id.rtnMan1));
        manufacturerButtons.add(findViewById(R.id.rtnMan2));
        manufacturerButtons.add(findViewById(R.id.rtnMan3));
        manufacturerButtons.add(findViewById(R.id.rtnMan4));
        manufacturerButtons.add(findViewById(R.id.rtnMan5));
        manufacturerButtons.add(findViewById(R.id.rtnMan6));
        if (Objects.nonNull(productInfo)) {
            restoreSelection(manufacturerButtons, 0);
        }
        setupRadioGroup(manufacturerButtons);
    }


    /**
     * Same pattern with eight buttons, restored from the gain boost plus "mA" (type 1).
     */
    private void initRatedCurrentButtons() {
        if (Objects.isNull(ratedCurrentButtons)) {
            ratedCurrentButtons = new ArrayList<>();
        } else {
            ratedCurrentButtons.clear();
        }
        ratedCurrentButtons.add(findViewById(R.id.rtnRatedCurrent1));
        ratedCurrentButtons.add(findViewById(R.id.rtnRatedCurrent2));
        ratedCurrentButtons.add(findViewById(R.id.rtnRatedCurrent3));
        ratedCurrentButtons.add(findViewById(R.id.rtnRatedCurrent4));
        ratedCurrentButtons.add(findViewById(R.id.rtnRatedCurrent5));
        ratedCurrentButtons.add(findViewById(R.id.rtnRatedCurrent6));
        ratedCurrentButtons.add(findViewById(R.id.rtnRatedCurrent7));
        ratedCurrentButtons.add(findViewById(R.id.rtnRatedCurrent8));
        if (Objects.nonNull(productInfo)) {
            restoreSelection(ratedCurrentButtons, 1);
        }
        setupRadioGroup(ratedCurrentButtons);
    }

    /**
     * Relies on DaoManager having been initialised by the Application before this activity runs.
     */
    private void initProjectManager() {
        ProjectEntityDao projectDao = DaoManager.getInstance().getDaoSession().getProjectEntityDao();
        projectManager = new EntityQuery<>(ProjectEntity.class, projectDao);
    }


    /**
     * Each listener receives the whole list, so a click can restyle all of its siblings.
     */
    private void setupRadioGroup(List<RadioButton> buttons) {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setOnClickListener(v -> onRadioClick(buttons, v));
        }
    }


    private void initViews() {
        TextView titleText = findViewById(R.id.tvTitle);
        titleText.setText(getString(R.string.str_title_add_project));
        saveButton = findViewById(R.id.btSaveAddProject);
        nameEdit = findViewById(R.id.etConfigurationName);
        customValueEdit = findViewById(R.id.etCustomValue);
        // The name is pre-filled only when a profile was passed in; otherwise it starts empty.
        if (Objects.nonNull(productInfo)) {
            nameEdit.setText(productInfo.getProfileName());
        }
        // The cursor stays hidden until the field is touched, and it is hidden again after an
        // editor action.
        customValueEdit.setCursorVisible(false);
        initManufacturerButtons();
        initRatedCurrentButtons();
        backButton = findViewById(R.id.ivBack);
        customValueEdit.setOnTouchListener(this::onCustomValueTouch);
        customValueEdit.setOnEditorActionListener(this::onCustomValueEditorAction);
    }


    /**
     * Restyles the button as unchecked unless it is the clicked one, comparing by view id. It also
     * clears the custom value on every call, so any radio click discards a typed current.
     */
    private void uncheckOthers(View view, RadioButton buttonItem) {
        if (buttonItem.getId() != view.getId()) {
            ButtonStyler.applyRadioStyle(this, buttonItem, false);
        }
        customValueEdit.setText("");
    }


    /**
     * The raw List is cast element by element to RadioButton, so callers must pass only
     * RadioButton lists. After the siblings are cleared, the clicked button is styled from its own
     * checked state.
     */
    private void onRadioClick(List buttons, View view) {
        buttons.forEach((Consumer<RadioButton>) e -> uncheckOthers(view, e));
        RadioButton button = (RadioButton) view;
        AppLog.log(TAG, "状态改变:" + button.getText() + "   isChecked:" + button.isChecked());
        ButtonStyler.applyRadioStyle(this, button, button.isChecked());
    }


    /**
     * Returns false so the touch still reaches the EditText's normal handling.
     */
    private boolean onCustomValueTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            customValueEdit.setCursorVisible(true);
        }
        return false;
    }


    /**
     * Normalises the typed value to its text before the first "mA" plus "mA". For example, "500"
     * and "500mA" both become "500mA". Only the first checked current button is unchecked, so the
     * typed value is what saving falls back to. Returning false lets the default editor action
     * run.
     */
    private boolean onCustomValueEditorAction(TextView v, int actionId, KeyEvent event) {
        String value = v.getText().toString();
        if (!TextUtils.isEmpty(value)) {
            String[] parts = value.split("mA");
            for (int i = 0; i < ratedCurrentButtons.size(); i++) {
                CompoundButton current = ratedCurrentButtons.get(i);
                if (current.isChecked()) {
                    ButtonStyler.applyRadioStyle(this, (RadioButton) current, false);
                    break;
                }
            }
            customValueEdit.setText(parts[0] + "mA");
        }
        customValueEdit.setCursorVisible(false);
        AppLog.log(TAG, "输入值：" + value);
        return false;
    }


    private void onBackClick(View v) {
        finish();
    }


    /**
     * Type 0 matches labels against the profile code; any other type matches against the gain
     * boost plus "mA". Each button is styled checked on an exact label match and unchecked
     * otherwise. An empty target leaves every style unchanged.
     */
    private void restoreSelection(List<RadioButton> buttons, int type) {
        String targetText = null;
        if (type == 0) {
            targetText = productInfo.getProfileCode();
        } else {
            targetText = productInfo.getGainBoost() + "mA";
        }
        if (!TextUtils.isEmpty(targetText)) {
            for (int i = 0; i < buttons.size(); i++) {
                RadioButton b = buttons.get(i);
                if (b.getText().equals(targetText)) {
                    ButtonStyler.applyRadioStyle(this, b, true);
                } else {
                    ButtonStyler.applyRadioStyle(this, b, false);
                }
            }
        }
    }


    /**
     * Validates in order: a non-empty name, then a chosen manufacturer, then a current from a
     * button or the custom field. Each failure shows a toast and stays on screen. Only a fully
     * valid form inserts a row, returns RESULT_OK and finishes.
     */
    @Override
    public void onClick(View v) {
        String name = nameEdit.getText().toString();
        if (name.length() != 0) {
            ProjectEntity projectEntity = new ProjectEntity();
            projectEntity.setProjectName(name);
            String projectType = getCheckedText(manufacturerButtons);
            String ratedCurrentText = getCheckedText(ratedCurrentButtons);
            if (Objects.isNull(projectType)) {
                Toast.makeText(getApplicationContext(), getString(R.string.tips_configuration_category),
                        Toast.LENGTH_SHORT).show();
                return;
            } else {
                if (TextUtils.isEmpty(ratedCurrentText)) {
                    // When no current button is checked, the custom field's text is used instead.
                    ratedCurrentText = customValueEdit.getText().toString();
                }
                if (!TextUtils.isEmpty(ratedCurrentText)) {
                    if (Objects.isNull(productInfo)) {
                        // With no profile passed in, a fresh ProfileSettings is built, so saving
                        // also works from scratch.
                        productInfo = new ProfileSettings();
                    }
                    // The numeric prefix is used, so "700mA" gives 700. It is stored both as the
                    // profile's scale level and as the entity's max current.
                    int maxCurrent = StringUtils.parseInt(ratedCurrentText.split("mA")[0]);
                    productInfo.setScaleLevel(maxCurrent);
                    // The manufacturer button's tag becomes the profile depth, which is then
                    // stored as the entity's product id.
                    int manufacturerIndex = StringUtils.parseInt(getCheckedTag(manufacturerButtons));
                    productInfo.setDepth(manufacturerIndex);
                    // Runs after both setters and before serialisation, so the stored parameter
                    // string reflects the values just set.
                    NfcUtils.updateVisibleParameters(productInfo);
                    String requestParameter = NfcUtils.serializeConfig(productInfo);
                    projectEntity.setProjectType(projectType);
                    projectEntity.setProductId(productInfo.getDepth());
                    projectEntity.setMaxCurrent(maxCurrent);
                    projectEntity.setParameter(requestParameter);
                    projectManager.insert(projectEntity);
                    setResult(RESULT_OK, new Intent());
                    finish();
                    return;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.tips_maximum_rated_current),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.save_name_empty,
                    Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_add_project);
        // Must come before initViews, since view setup and selection restore read productInfo.
        productInfo = (ProfileSettings) getIntent().getSerializableExtra("ProductInfoDTO");
        initViews();
        backButton.setOnClickListener(this::onBackClick);
        saveButton.setOnClickListener(this);
        // The DAO wrapper is needed only when save is clicked, so creating it last is enough.
        initProjectManager();
    }

}
