/*
 * Lets the user view and edit the settings of one lighting driver profile, carried as a
 * ProfileSettings object in the launching Intent, and then write it, save it to the local project
 * table or reset it. onCreate reads the profile, fills the header and inflates one section for
 * each enabled ParameterKey. Each bind method loads its section's controls from productInfo and
 * wires listeners that write edits straight back into that same object. The scene, CLO, parameter
 * selection, write and rename screens are started with startActivityForResult. Their replies
 * arrive in onActivityResult, which updates productInfo and rebinds the affected views.
 */
package com.valvomex.dalinfctool.activity;

import app.device.ColorTempTable;
import app.device.DaliDeviceType;
import app.device.LightingMode;
import app.device.ParameterKey;
import app.device.TimeUnit;
import dialog.ConfirmDialog;
import dialog.DialogHelper;
import dialog.ItemSelectListener;
import app.nfc.util.AppLog;
import app.nfc.util.EntityQuery;
import app.nfc.util.LocaleHelper;
import app.nfc.util.NfcUtils;
import app.nfc.util.StringUtils;
import app.nfc.util.TextCodec;
import app.settings.Defaults;
import app.settings.LevelParams;
import app.settings.NamedValue;
import app.settings.ParamGroup;
import app.settings.ProfileSettings;
import app.util.ListUtils;
import base.BaseActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.snappingstepper.SnappingStepper;
import com.valvomex.dalinfctool.R;
import com.valvomex.dalinfctool.manager.DaoManager;
import com.valvomex.dalinfctool.manager.greendao.ProjectEntity;
import com.valvomex.dalinfctool.manager.greendao.ProjectEntityDao;
import com.valvomex.dalinfctool.view.SeekBarPressure;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

/**
 * Serves as the click handler for the parameter selection row, the write and save buttons and the
 * reset text. It is also the ItemSelectListener for three list dialogs, which onItemSelected tells
 * apart by the type code each dialog passes to showSelectDialog: 0 for the fade count, 1 for the
 * time unit and 2 for the dimming mode.
 */
public class NFCParameterSetActivity extends BaseActivity implements View.OnClickListener, ItemSelectListener {
    public static final String TAG = NFCParameterSetActivity.class.getSimpleName();
    /**
     * Header text views are filled once by refreshProductInfo. cloStatusView is set only when
     * bindCloStatus runs, and onActivityResult writes to it when a CLO reply arrives.
     */
    private TextView productModelView,productTypeView, productIdView, gtinView, maxElectricityView, outputVoltageView, cloStatusView;
    /**
     * These views belong to the gradient and dimming-mode sections. They stay null until
     * bindGradient or bindDimmingMode runs, and onItemSelected updates them when a list dialog
     * returns.
     */
    private TextView resetView,inputValue1View, inputValue2View, resultView, dimmingModeStatusView;
    private LinearLayout parameterSelectionLayout, parameterViewContainer;
    private Button writeButton, saveButton;
    private ImageView backImageView;
    /**
     * The brightness and address controls hold whichever section of that kind was bound most
     * recently. When both current keys are enabled, the later one in the build loop wins. The
     * fields stay null until bound, which is why dispatchTouchEvent checks them before committing.
     */
    private SnappingStepper brightnessStepper, daliAddressStepper;
    private EditText brightnessEdit, daliAddressEdit;

    /**
     * The one model that every section reads and writes. It is replaced by the returned copy on
     * request codes 1009 and 1012, and it is serialized as-is by saveProduct.
     */
    private ProfileSettings productInfo;
    /**
     * Created in initDao after the views are built. saveProduct is the only method here that uses
     * it.
     */
    private EntityQuery<ProjectEntity> projectDao;
    /**
     * Maps each bound ParameterKey to its inflated section view. buildParameterViews fills it, and
     * refreshBrightnessSections and the scene reply look sections up in it to rebind them in
     * place.
     */
    private final EnumMap<ParameterKey, View> sectionViews = new EnumMap<>(ParameterKey.class);
    /**
     * Sixteen group toggles. Index i in this array is paired with bit i of productInfo's vibrance
     * value in bindGroups.
     */
    private final Integer[] groupIds = {R.id.group1, R.id.group2, R.id.group3, R.id.group4, R.id.group5, R.id.group6, R.id.group7, R.id.group8, R.id.group9, R.id.group10, R.id.group11, R.id.group12, R.id.group13, R.id.group14, R.id.group15, R.id.group16};
    /**
     * The three scene id arrays run in parallel: entry i of each belongs to scene i, and scene i
     * reads its data from the curve map under key i.
     */
    private final Integer[] sceneLayoutIds = {R.id.llBtScene1, R.id.llBtScene2, R.id.llBtScene3, R.id.llBtScene4, R.id.llBtScene5, R.id.llBtScene6, R.id.llBtScene7, R.id.llBtScene8, R.id.llBtScene9, R.id.llBtScene10, R.id.llBtScene11, R.id.llBtScene12, R.id.llBtScene13, R.id.llBtScene14, R.id.llBtScene15, R.id.llBtScene16};
    private final Integer[] sceneNameIds = {R.id.tvSceneName1, R.id.tvSceneName2, R.id.tvSceneName3, R.id.tvSceneName4, R.id.tvSceneName5, R.id.tvSceneName6, R.id.tvSceneName7, R.id.tvSceneName8, R.id.tvSceneName9, R.id.tvSceneName10, R.id.tvSceneName11, R.id.tvSceneName12, R.id.tvSceneName13, R.id.tvSceneName14, R.id.tvSceneName15, R.id.tvSceneName16};
    private final Integer[] sceneValueIds = {R.id.tvSceneValue1, R.id.tvSceneValue2, R.id.tvSceneValue3, R.id.tvSceneValue4, R.id.tvSceneValue5, R.id.tvSceneValue6, R.id.tvSceneValue7, R.id.tvSceneValue8, R.id.tvSceneValue9, R.id.tvSceneValue10, R.id.tvSceneValue11, R.id.tvSceneValue12, R.id.tvSceneValue13, R.id.tvSceneValue14, R.id.tvSceneValue15, R.id.tvSceneValue16};
    /**
     * A single dialog helper and a single confirm dialog are kept for the activity's lifetime and
     * reused for every list selection and every reset prompt.
     */
    private final DialogHelper listDialog = new DialogHelper();
    private final ConfirmDialog confirmDialog = new ConfirmDialog();

    public interface ParamChangedListener {
        void onParamChanged(ParameterKey key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of these calls matters. productInfo must be read before initViews, because
        // initViews builds every section from it. The DAO is created last because only a later
        // save click needs it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_parameter_set);
        // The profile arrives serialized under "ProductInfoDTO". The same key is used when the
        // profile is sent to the selection, write and rename screens and read back from them.
        productInfo = (ProfileSettings) getIntent().getSerializableExtra("ProductInfoDTO");
        initViews();
        refreshProductInfo();
        initDao();
    }
    private void initViews() {
        (((TextView) findViewById(R.id.tvTitle))).setText(getString(R.string.str_title_edit_parameter));
        parameterSelectionLayout = findViewById(R.id.llParameterSelection);
        parameterViewContainer = findViewById(R.id.llParameterView);
        productModelView = findViewById(R.id.tvProductModel);
        productTypeView = findViewById(R.id.tvProductType);
        productIdView = findViewById(R.id.tvProductID);
        gtinView = findViewById(R.id.tvGTINCode);
        maxElectricityView = findViewById(R.id.tvMaxElectricity);
        outputVoltageView = findViewById(R.id.tvOutputVoltage);
        writeButton = findViewById(R.id.btParameterWrite);
        saveButton = findViewById(R.id.btParameterSave);
        resetView = findViewById(R.id.tvRight);
        backImageView = findViewById(R.id.ivBack);
        // The back arrow just finishes the activity. Any result set earlier through setResult is
        // kept.
        backImageView.setOnClickListener(this::onBackClicked);
        parameterSelectionLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        writeButton.setOnClickListener(this);
        resetView.setOnClickListener(this);
        resetView.setText(R.string.reset_title);
        resetView.setVisibility(View.VISIBLE);
        // Sections are built after the header views and listeners are in place.
        // buildParameterViews clears the container first, so later rebuilds from reset or activity
        // replies do not duplicate sections.
        buildParameterViews();
    }
    private void initDao() {
        // Takes the ProjectEntity DAO from the shared DaoManager session and wraps it in
        // EntityQuery, which saveProduct uses to look entries up by id and to update them.
        ProjectEntityDao dao = DaoManager.getInstance().getDaoSession().getProjectEntityDao();
        projectDao = new EntityQuery<>(ProjectEntity.class, dao);
    }

    /**
     * On touch-down this shows the cursor, which commitBrightness treats as the "being edited"
     * flag. It swaps the unit-suffixed text for the bare stepper number so the user types only
     * digits. It returns false so the EditText still handles the touch itself.
     */
    private boolean onBrightnessTouched(EditText brightnessEdit, SnappingStepper brightnessStepper, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            brightnessEdit.setCursorVisible(true);
            brightnessStepper.setText("");
            brightnessEdit.setText("" + brightnessStepper.getValue());
        }
        return false;
    }

    /**
     * Any editor action, such as pressing done on the keyboard, commits the typed value. Returning
     * false leaves the default action handling in place.
     */
    private boolean onBrightnessEditorAction(TextView view, int i, KeyEvent keyEvent) {
        commitBrightness();
        return false;
    }

    /**
     * Does nothing unless the field is in edit mode, which onBrightnessTouched signals by making
     * the cursor visible. It parses the text, pushes the number into the stepper and productInfo,
     * restores the "mA" suffix and hides the keyboard. Both dispatchTouchEvent and the editor
     * action call it, so a value is committed by tapping anywhere else as well.
     */
    private void commitBrightness() {
        if (brightnessEdit.isCursorVisible()) {
            String input = brightnessEdit.getText().toString();
            if (!TextUtils.isEmpty(input)) {
                // Text before the first "mA" is taken as the number. For example, "350mA" and
                // "350" both yield "350", which sets the stepper to 350. Empty input skips this
                // block, and the field is then reset to the stepper's current value.
                String numericPart = input.split("mA")[0];
                brightnessStepper.setValue(Integer.valueOf(numericPart));
                brightnessStepper.setText("");
            }
            // The field is rewritten from the stepper rather than from the typed text, so the
            // shown value, the stepper and scaleLevel all end up equal.
            brightnessEdit.setText(brightnessStepper.getValue() + "mA");
            brightnessEdit.setCursorVisible(false);
            productInfo.setScaleLevel(brightnessStepper.getValue());
            AppLog.debug(TAG, "输入值：" + input);
            NfcUtils.hideKeyboard(getApplicationContext(), brightnessEdit);
        }
    }

    /**
     * Called by the stepper's value-change listener. It mirrors the new value into the text field
     * with the "mA" suffix and stores it as scaleLevel immediately, without waiting for a commit.
     */
    private void onBrightnessChanged(EditText brightnessEdit, SnappingStepper brightnessStepper, View view, int newValue) {
        brightnessEdit.setText(newValue + "mA");
        brightnessStepper.setText("");
        productInfo.setScaleLevel(newValue);
    }

    private void onBackClicked(View view) {
        this.finish();
    }
    /**
     * 重置按钮事件
     * @param view 视图
     */
    private void onResetConfirmed(View view) {
        // Restores the profile's parameters through NfcUtils, then rebuilds every section, because
        // each bound control still shows the values from before the reset.
        NfcUtils.resetParameters(productInfo);
        buildParameterViews();
    }

    private void refreshProductInfo() {
        // With no profile in the Intent the header keeps its layout text. Otherwise each field is
        // recomputed, and any field whose source value is missing is cleared to an empty string.
        if(productInfo != null) {
            int depth = productInfo.getDepth();
            String productId = "0x" + StringUtils.formatHex(depth) ;
            productIdView.setText(productId);
            // The depth value doubles as the device type code. An unknown code leaves the type
            // label empty, and buildParameterViews then shows no sections at all.
            DaliDeviceType type = DaliDeviceType.fromCode(depth);
            if (type != null) {
                productTypeView.setText(type.getLabel());
            } else {
                productTypeView.setText("");
            }
            String productName = productInfo.getProfileName();
            if (StringUtils.isEmpty(productName)) {
                // If the profile has no name, the model view keeps whatever text it already shows
                // rather than being blanked.
                productName = productModelView.getText().toString();
            }
            productModelView.setText(StringUtils.emptyIfNull(productName));

            if (productInfo.getGainBoost() != null) {
                String maxElectricity = StringUtils.toStringOrEmpty(productInfo.getGainBoost()) + "mA";
                maxElectricityView.setText(maxElectricity);
            } else {
                maxElectricityView.setText("");
            }

            // endTime is what the GTIN view displays, converted with plain string concatenation.
            if(productInfo.getEndTime() != null) {
                String gtinCode = productInfo.getEndTime() + "";
                gtinView.setText(gtinCode);
            } else {
                gtinView.setText("");
            }

            String min = StringUtils.toStringOrEmpty(productInfo.getOffsetLevel());
            String max = StringUtils.toStringOrEmpty(productInfo.getBiasLevel());
            // The voltage range is shown only when both bounds are present. For example, offset 12
            // and bias 48 produce "12-48V". If either bound is missing, the view is cleared.
            if (StringUtils.isNotEmpty(min) && StringUtils.isNotEmpty(max)) {
                String voltageRange = min + "-" + max + "V";
                outputVoltageView.setText(voltageRange);
            } else {
                outputVoltageView.setText("");
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch-down anywhere on the screen first commits the brightness and address fields
        // of the sections that were bound, while they are being edited, so a typed value takes
        // effect when the user taps elsewhere. It runs before the touch is delivered.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (brightnessEdit != null) commitBrightness();
            if (daliAddressEdit != null) commitDaliAddress();
        }
        return super.dispatchTouchEvent(event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are processed. Cancelled screens leave productInfo and the views
        // untouched.
        if(resultCode == Activity.RESULT_OK) {
            AppLog.debug(TAG, "onActivityResult requestCode:"+requestCode+"  resultCode:"+resultCode);
            if(requestCode == 1005) {
                // Scene reply from openSceneEditor. The scene id defaults to -1 when the extra is
                // absent, and that value fails the check below.
                LevelParams sceneInfo = (LevelParams) data.getSerializableExtra("SceneInfoDTO");
                Integer sceneId= data.getIntExtra("SceneId", -1);
                if(sceneId > -1 && sceneInfo != null) {
                    // A reply replaces only a scene that already has an entry in the curve map. It
                    // is also ignored when the scene section is not currently bound, so nothing is
                    // stored without being shown.
                    if(Objects.isNull(productInfo.getCurveMap().get(sceneId))){
                        return;
                    }
                    if(sceneId<0 || sceneId>sceneValueIds.length) return;
                    if(Objects.isNull(sectionViews.get(ParameterKey.SCENE))){
                        return;
                    }
                    // The edited scene replaces the old one under the same key, and then all
                    // sixteen scene tiles are rebound so the changed tile shows its new value.
                    productInfo.getCurveMap().put(sceneId, sceneInfo);
                    if (Objects.nonNull(sectionViews.get(ParameterKey.SCENE))){
                        bindScenes(sectionViews.get(ParameterKey.SCENE));
                    }

                }
            } else if (requestCode == 1006) {
                // CLO reply from openCloSettings. The group id defaults to 0 when it is null. The
                // status reads "enabled" only when the id is exactly 1; any other id, or a missing
                // reply object, shows "disabled".
                ParamGroup cloData = (ParamGroup) data.getSerializableExtra("CLOInfo");
                if(Objects.nonNull(cloData)) {
                    Integer groupId = Optional.ofNullable(cloData.getGroupId()).orElse(0);
                    // The group id is written to the current ParamGroup before that group is
                    // replaced by the returned one.
                    productInfo.getParamGroup().setGroupId(groupId);
                    productInfo.setParamGroup(cloData);
                    cloStatusView.setText(groupId==1 ? getString(R.string.parse_bt_enable): getString(R.string.parse_bt_disable));
                } else {
                    productInfo.getParamGroup().setGroupId(0);
                    cloStatusView.setText(getString(R.string.parse_bt_disable));
                }
            } else if (requestCode == 1009 || requestCode == 1012) {
                // The write screen (1009) and parameter selection (1012) return a replacement, and
                // selection can switch sections on or off, so the views are rebuilt from it.
                productInfo = (ProfileSettings) data.getSerializableExtra("ProductInfoDTO");
                buildParameterViews();
            } else if (requestCode == 1002) {
                // Rename/save reply from saveProduct. An id of 0 or more becomes the profile's
                // startTime, so the next save click goes down the update branch of saveProduct
                // instead of opening the rename screen again.
                long curId = data.getLongExtra("SaveEntityId", -1);
                if(curId >= 0){
                    productInfo.setStartTime(curId);
                    setResult(RESULT_OK);
                }
            }
        }
    }



    /**
     * Clears the container and inflates one section per enabled key, in ParameterKey declaration
     * order, so the enum order decides the order on screen. Keys whose toggle is missing from the
     * toggle map, or set to false, are skipped.
     */
    private void buildParameterViews() {
        parameterViewContainer.removeAllViews();
        DaliDeviceType type = DaliDeviceType.fromCode(productInfo.getDepth());
        // An unknown device type code leaves the container empty and sectionViews unchanged.
        if (type == null) {
            return;
        }
        for (ParameterKey key : ParameterKey.values()) {
            Boolean enabled = productInfo.getToggleMap().get(key.getToggleKey());
            if (enabled == null || !enabled) {
                continue;
            }

            // Each key names its own layout, which is inflated and appended to the container
            // before the matching bind method fills it.
            View view = NfcUtils.inflateAndAddView(this, key.getLayoutId(), parameterViewContainer);

            // Several keys share a binder. Both current keys, both curve keys and both CLO keys
            // use one method each. A key with no branch is still inflated and recorded, but it
            // shows its layout defaults.
            if (ParameterKey.TARGET_ELECTRICITY == key || ParameterKey.TARGET_ELECTRICITY_V10 == key) {
                bindBrightnessStepper(view);
            } else if (ParameterKey.DALI_ADDRESS == key) {
                bindDaliAddress(view);
            } else if (ParameterKey.DIMMING_CURVE == key || ParameterKey.DIMMING_CURVE_V10 == key) {
                bindDimmingCurve(view);
            } else if (ParameterKey.BRIGHTNESS_MIN_MAX == key) {
                bindBrightnessRange(view);
            } else if (ParameterKey.INIT_BRIGHTNESS_COLOR_TEMP == key) {
                bindInitBrightness(view);
            } else if (ParameterKey.ERR_BRIGHTNESS_COLOR_TEMP == key) {
                bindErrorBrightness(view);
            } else if (ParameterKey.GRADIENT_RATE_TIME == key) {
                bindGradient(view);
            } else if(ParameterKey.COLOR_TEMP_RANGE == key) {
                bindColorTempRange(view);
            } else if (ParameterKey.COLOR_TEMP_STEP == key) {
                bindColorTempStep(view);
            } else if (ParameterKey.GROUP == key) {
                bindGroups(view);
            } else if (ParameterKey.SCENE == key) {
                bindScenes(view);
            } else if (ParameterKey.CLO == key || ParameterKey.CLO_V10 == key) {
                bindCloStatus(view);
            } else if (ParameterKey.D4I_PARAMETER == key){
                bindDaliParameter(view);
            } else if (ParameterKey.DIMMING_MODE_10V == key) {
                bindDimmingMode(view);
            } else if(ParameterKey.GRADIENT_TIME_10V == key) {
                bindGradientTime10V(view);
            } else if(ParameterKey.TURNOFF_VOLTAGE_10V == key) {
                bindTurnOffVoltage(view);
            }
            // The section is recorded whether or not a binder ran, so later rebinds can find it by
            // key.
            sectionViews.put(key, view);
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    private void bindBrightnessStepper(View view) {
        SnappingStepper stepper = view.findViewById(R.id.stepper);
        EditText input = view.findViewById(R.id.etStepper);
        brightnessEdit = input;
        brightnessStepper = stepper;
        // These fields are set before the listeners are attached, so commitBrightness and
        // dispatchTouchEvent act on this section's controls.
        stepper.setValue(productInfo.getScaleLevel());
        input.setCursorVisible(false);
        stepper.setText("");
        input.setText(productInfo.getScaleLevel() + "mA");
        stepper.setMinValue(0);
        stepper.setMaxValue(productInfo.getGainBoost());
        stepper.setOnValueChangeListener((v, newVal) ->
                onBrightnessChanged(input, stepper, v, newVal));
        input.setOnTouchListener((v, e) ->
                onBrightnessTouched(input, stepper, v, e));
        input.setOnEditorActionListener(this::onBrightnessEditorAction);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindDaliAddress(View view) {
        SnappingStepper stepper = view.findViewById(R.id.stepperDaliAddress);
        EditText daliAddressInput = view.findViewById(R.id.etDaliAddress);
        daliAddressStepper = stepper;
        daliAddressEdit = daliAddressInput;
        daliAddressInput.setCursorVisible(false);
        stepper.setValue(productInfo.getLightLevel());
        stepper.setText("");
        daliAddressInput.setText("" + Optional.ofNullable(productInfo.getLightLevel()).orElse(Defaults.MAX_CHANNEL_VALUE));
        stepper.setOnValueChangeListener((v, newVal) ->
                onDaliAddressChanged(stepper, daliAddressInput, v, newVal));
        daliAddressInput.setOnTouchListener((v, event) ->
                onDaliAddressTouched(stepper, daliAddressInput, v, event));
        daliAddressInput.setOnEditorActionListener((editView, actionId, event) ->
                onDaliAddressEditorAction(editView, actionId, event));

    }

    /**
     * Keeps the address in the set 0..SIX_BIT_MASK plus the single value MAX_CHANNEL_VALUE. It
     * compares the value the stepper reports with the new value, and the text field and lightLevel
     * are updated in every branch.
     */
    private void onDaliAddressChanged(SnappingStepper stepper, EditText addressInput, View v, int value) {
        int curAddr = stepper.getValue();
        // When the stepper reads MAX_CHANNEL_VALUE and the new value is one less, the address
        // jumps down to SIX_BIT_MASK, so stepping down skips the values in between.
        if(curAddr==Defaults.MAX_CHANNEL_VALUE && value==Defaults.MAX_CHANNEL_VALUE-1) {
            stepper.setValue(Defaults.SIX_BIT_MASK);
            stepper.setText("");
            addressInput.setText(StringUtils.toStringOrEmpty(Defaults.SIX_BIT_MASK));
            productInfo.setLightLevel(Defaults.SIX_BIT_MASK);
        }else {
            // Any other value above SIX_BIT_MASK is pulled up to MAX_CHANNEL_VALUE. A value at or
            // below SIX_BIT_MASK is stored as given.
            if(value> Defaults.SIX_BIT_MASK && value!=Defaults.MAX_CHANNEL_VALUE){
                stepper.setValue(Defaults.MAX_CHANNEL_VALUE);
                stepper.setText("");
                addressInput.setText(StringUtils.toStringOrEmpty(Defaults.MAX_CHANNEL_VALUE));
                productInfo.setLightLevel(Defaults.MAX_CHANNEL_VALUE);
            }else {
                addressInput.setText(value+"");
                stepper.setText("");
                productInfo.setLightLevel(value);

            }
        }
    }

    /**
     * Touch-down enters edit mode by showing the cursor. It applies the same range rule to the
     * stepper's current value, so the field and lightLevel agree before typing starts. Returning
     * false lets the EditText handle the touch.
     */
    private boolean onDaliAddressTouched(SnappingStepper stepper, EditText addressInput, View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            int rawAddr = stepper.getValue();
            addressInput.setCursorVisible(true);
            if(rawAddr> Defaults.SIX_BIT_MASK && rawAddr != Defaults.MAX_CHANNEL_VALUE){
                stepper.setValue(Defaults.MAX_CHANNEL_VALUE);
                stepper.setText("");
                addressInput.setText(StringUtils.toStringOrEmpty(Defaults.MAX_CHANNEL_VALUE));
                productInfo.setLightLevel(Defaults.MAX_CHANNEL_VALUE);
            }else {
                addressInput.setText(""+stepper.getValue());
                stepper.setText("");
                productInfo.setLightLevel(stepper.getValue());
            }
        }
        return false;
    }

    private boolean onDaliAddressEditorAction(TextView v, int actionId, KeyEvent event) {
        AppLog.debug(TAG, "=== etDaliAddress event = "+event);
        commitDaliAddress();
        return false;
    }

    /**
     * Commits a typed address only while the field is in edit mode. Non-empty text is parsed and
     * stored as typed when it is at most SIX_BIT_MASK or exactly MAX_CHANNEL_VALUE. Anything else
     * above SIX_BIT_MASK becomes MAX_CHANNEL_VALUE. The keyboard is hidden whether or not there
     * was text.
     */
    private void commitDaliAddress() {
        if (daliAddressEdit.isCursorVisible()) {
            String textValue = daliAddressEdit.getText().toString();
            if (!TextUtils.isEmpty(textValue)) {
                int addr = Integer.parseInt(textValue);
                // Edit mode ends only when there is text to commit. With an empty field the cursor
                // stays visible, and the next touch-down or editor action tries the commit again.
                daliAddressEdit.setCursorVisible(false);
                if(addr>Defaults.SIX_BIT_MASK && addr!=Defaults.MAX_CHANNEL_VALUE){
                    daliAddressStepper.setValue(Defaults.MAX_CHANNEL_VALUE);
                    daliAddressStepper.setText("");
                    daliAddressEdit.setText(StringUtils.toStringOrEmpty(Defaults.MAX_CHANNEL_VALUE));
                    productInfo.setLightLevel(Defaults.MAX_CHANNEL_VALUE);
                }else {
                    daliAddressStepper.setValue(addr);
                    daliAddressStepper.setText("");
                    daliAddressEdit.setText(textValue);
                    productInfo.setLightLevel(addr);
                }
            }
            NfcUtils.hideKeyboard(getApplicationContext(), daliAddressEdit);
        }
    }

    /**
     * Dimming curve section. The radio buttons are made non-clickable and non-focusable so that
     * only the surrounding rows change the choice, and their look is set by NfcUtils styling
     * rather than by checked state.
     */
    private void bindDimmingCurve(View view) {
        LinearLayout linearLayout = view.findViewById(R.id.llLinear);
        LinearLayout logLayout = view.findViewById(R.id.llLogarithm);
        RadioButton linearRadio = view.findViewById(R.id.rbLinear);
        RadioButton logRadio = view.findViewById(R.id.rtLogarithm);
        linearRadio.setClickable(false);
        linearRadio.setFocusable(false);
        logRadio.setClickable(false);
        logRadio.setFocusable(false);
        // A midLevel of 0 marks the logarithmic option as selected. Any other value marks the
        // linear option.
        if (productInfo.getMidLevel() == 0) {
            NfcUtils.setRadioButtonStyle(this, logRadio, true, R.color.colorSelectFont, R.drawable.ico_select_yes1);
            NfcUtils.setRadioButtonStyle(this, linearRadio, false, R.color.colorFontAlpha6, R.drawable.ico_select_no1);
        } else {
            NfcUtils.setRadioButtonStyle(this, linearRadio, true, R.color.colorSelectFont, R.drawable.ico_select_yes1);
            NfcUtils.setRadioButtonStyle(this, logRadio, false, R.color.colorFontAlpha6, R.drawable.ico_select_no1);
        }
        linearLayout.setOnClickListener(v -> onLinearSelected(linearRadio, logRadio, v));
        logLayout.setOnClickListener(v -> onLogarithmSelected(logRadio, linearRadio, v));
    }

    private void onLinearSelected(RadioButton linearRadio, RadioButton logRadio, View v) {
        // Choosing linear stores Defaults.DEFAULT_STEP as midLevel. Choosing logarithmic stores
        // Defaults.DEFAULT_UNIT_OFFSET.
        productInfo.setMidLevel(Defaults.DEFAULT_STEP);
        NfcUtils.setRadioButtonStyle(this, linearRadio, true, R.color.colorSelectFont, R.drawable.ico_select_yes1);
        NfcUtils.setRadioButtonStyle(this, logRadio, false, R.color.colorFontAlpha6, R.drawable.ico_select_no1);
        // The range, power-on, failure and scene texts are formatted from productInfo, so they
        // are rebound to match the new curve.
        refreshBrightnessSections();
    }

    private void onLogarithmSelected(RadioButton logRadio, RadioButton linearRadio, View v) {
        productInfo.setMidLevel(Defaults.DEFAULT_UNIT_OFFSET);
        NfcUtils.setRadioButtonStyle(this, logRadio, true, R.color.colorSelectFont, R.drawable.ico_select_yes1);
        NfcUtils.setRadioButtonStyle(this, linearRadio, false, R.color.colorFontAlpha6, R.drawable.ico_select_no1);
        refreshBrightnessSections();
    }

    /**
     * Rebinds the range, power-on, failure and scene sections from productInfo. Each one is
     * rebound only if it is present in sectionViews, so disabled sections are skipped.
     */
    private void refreshBrightnessSections() {
    View rangeSection = sectionViews.get(ParameterKey.BRIGHTNESS_MIN_MAX);
        if (rangeSection != null) {
            bindBrightnessRange(rangeSection);
    }
    View initSection = sectionViews.get(ParameterKey.INIT_BRIGHTNESS_COLOR_TEMP);
    if(initSection!= null) {
        bindInitBrightness(initSection);
    }
    View errSection = sectionViews.get(ParameterKey.ERR_BRIGHTNESS_COLOR_TEMP);
    if(errSection!= null) {
        bindErrorBrightness(errSection);
    }
    View sceneSection = sectionViews.get(ParameterKey.SCENE);
    if(sceneSection!= null) {
        bindScenes(sceneSection);
    }
}

    /**
     * The min bar is driven by darkLevel and the max bar by softness, and each label text comes
     * from NfcUtils.formatBrightnessValue. Both bars are then handed to NfcUtils.bindSeekBar under
     * the same BRIGHTNESS_MIN_MAX key.
     */
    private void bindBrightnessRange(View view) {
        SeekBar minSeek= view.findViewById(R.id.sbBrightness);
        SeekBar maxSeek= view.findViewById(R.id.sbMaxCurBrightness);
        TextView minText = view.findViewById(R.id.tvMinCurBrightness);
        TextView maxText = view.findViewById(R.id.tvMaxCurBrightness);
        minSeek.setProgress(productInfo.getDarkLevel(), true);
        maxSeek.setProgress(productInfo.getSoftness(), true);
        minText.setText(NfcUtils.formatBrightnessValue(productInfo, productInfo.getDarkLevel()));
        maxText.setText(NfcUtils.formatBrightnessValue(productInfo, productInfo.getSoftness()));
        ParameterKey key = ParameterKey.BRIGHTNESS_MIN_MAX;
        NfcUtils.bindSeekBar(minSeek, minText, key, productInfo);
        NfcUtils.bindSeekBar(maxSeek, maxText, key, productInfo);
    }

    /**
     * Gradient section with two bars and a count-times-unit picker. The time bar spans
     * DEFAULT_LOW..DEFAULT_MID over cyanLevel, and the rate bar spans DEFAULT_VIGNETTE..FIFTEEN
     * over blueLevel. The picker views are kept in fields because onItemSelected updates them
     * after a dialog closes.
     */
    private void bindGradient(View view) {
        SeekBar timeProgress = view.findViewById(R.id.sbGradientTime);
        SeekBar rateProgress = view.findViewById(R.id.sbGradientRate);
        TextView timeText = view.findViewById(R.id.tvGradientTime);
        TextView rateText = view.findViewById(R.id.tvGradientRate);

        inputValue1View = view.findViewById(R.id.tvInputValue1);
        inputValue2View = view.findViewById(R.id.tvInputValue2);
        resultView = view.findViewById(R.id.tvResult);
        timeProgress.setMin(Defaults.DEFAULT_LOW);
        timeProgress.setMax(Defaults.DEFAULT_MID);
        timeProgress.setProgress(productInfo.getCyanLevel());
        // Tags 0 and 1 match the first argument each bar's label gets from formatGradientValue: 0
        // for time and 1 for rate.
        timeProgress.setTag(0);
        rateProgress.setMin(Defaults.DEFAULT_VIGNETTE);
        rateProgress.setMax(Defaults.FIFTEEN);
        rateProgress.setProgress(productInfo.getBlueLevel());
        rateProgress.setTag(1);
        timeText.setText(NfcUtils.formatGradientValue(0, productInfo.getCyanLevel()));
        rateText.setText(NfcUtils.formatGradientValue(1, productInfo.getBlueLevel()));
        ParameterKey key = ParameterKey.GRADIENT_RATE_TIME;
        NfcUtils.bindSeekBar(timeProgress, timeText, key, productInfo);
        NfcUtils.bindSeekBar(rateProgress, rateText, key, productInfo );

        // The count is shown as yellowLevel + 1, so a stored 0 reads "1". The unit label comes
        // from TimeUnit.fromCode(warmth), and an unknown code leaves the unit blank.
        inputValue1View.setText(StringUtils.toStringOrEmpty(productInfo.getYellowLevel()+1));
        TimeUnit unit = TimeUnit.fromCode(productInfo.getWarmth());
        inputValue2View.setText(unit!=null?unit.getLabel():"");
        String countText = inputValue1View.getText().toString();
        // The total is the unit multiplier times the shown count, followed by the unit suffix. For
        // example, count "5" with a multiplier of 100 shows 500 plus the suffix. When the unit is
        // unknown, the result view keeps its layout text.
        if(Objects.nonNull(unit) && Objects.nonNull(countText) && countText.length()>0){
            Integer time = unit.getMultiplier() * Integer.valueOf(countText);
            resultView.setText(time + unit.getSuffix());
        }
        inputValue1View.setOnClickListener(this::showGradientTimeDialog);
        inputValue2View.setOnClickListener(this::showGradientUnitDialog);
    }

    /**
     * Lists the counts p + 1 for p from DEFAULT_SHADOW to DEFAULT_HIGHLIGHT. The entry whose label
     * matches the current count text is preselected, at position p − DEFAULT_SHADOW, with 0 as the
     * fallback. Dialog type 0 routes the choice back to onItemSelected.
     */
    private void showGradientTimeDialog(View v) {
        String currentText = inputValue1View.getText().toString();
        int pos = 0;
        List<NamedValue> itemList = ListUtils.newList();
        for(int p=Defaults.DEFAULT_SHADOW ; p<=Defaults.DEFAULT_HIGHLIGHT; p++){
            String name = StringUtils.toStringOrEmpty(p+1);
            itemList.add(new NamedValue(name));
            if(currentText.equalsIgnoreCase(name)){
                pos = p-Defaults.DEFAULT_SHADOW;
            }
        }
        listDialog.showSelectDialog(this, itemList,
                getString(R.string.parse_dialog_time_title), 0, this, pos, 0);
    }

    /**
     * Offers the five time units in a fixed order. The preselected position is the first label
     * that matches the shown unit case-insensitively, or 0 when none matches. Dialog type 1 routes
     * the choice back.
     */
    private void showGradientUnitDialog(View v) {
        String currentText = inputValue2View.getText().toString();
        int pos = 0;
        List<NamedValue> itemList = ListUtils.listOf(
            new NamedValue(TimeUnit.UNIT_1MS.getLabel()),
            new NamedValue(TimeUnit.UNIT_100MS.getLabel()),
            new NamedValue(TimeUnit.UNIT_1S.getLabel()),
            new NamedValue(TimeUnit.UNIT_10S.getLabel()),
            new NamedValue(TimeUnit.UNIT_1MIN.getLabel()));
        for(int i=0; i<itemList.size(); i++){
            if(currentText.equalsIgnoreCase(itemList.get(i).getText())){
                pos = i;
                break;
            }
        }
        listDialog.showSelectDialog(this, itemList,
                getString(R.string.parse_dialog_unit_title), 1, this, pos, 0);
    }

    /**
     * Type 2 resolves the chosen text back to a LightingMode by name and stores its code as
     * hueShift. Type 0 stores the list position as yellowLevel, and type 1 stores it as warmth.
     * After either picker change, the total is recomputed from both the stored unit and the shown
     * count.
     */
    @Override
    public void onItemSelected(NamedValue item, int type, int position) {

        if (type == 2) {
            LightingMode mode = LightingMode.fromName(item.getText());
            productInfo.setHueShift(mode.getCode());
            dimmingModeStatusView.setText(item.getText());
        } else {
            if(type == 0) {
                inputValue1View.setText(item.getText());
                productInfo.setYellowLevel(position);
            } else if(type == 1) {
                inputValue2View.setText(item.getText());
                // The unit's list position is saved directly as warmth, which bindGradient later
                // passes to TimeUnit.fromCode, so the order of the unit list fixes which code each
                // unit gets.
                productInfo.setWarmth(position);
            }

            if (Objects.nonNull(item.getText()) && item.getText().length() > 0) {
                TimeUnit unit = TimeUnit.fromCode(productInfo.getWarmth());
                String countText = inputValue1View.getText().toString();
                if (unit != null && StringUtils.isNotEmpty(countText)) {
                    Integer time = unit.getMultiplier() * StringUtils.parseInt(countText);
                    resultView.setText(time + unit.getSuffix());
                }
            }
        }


    }

    private void bindInitBrightness(View view) {
        // Power-on section. The brightness bar and its three shortcut tabs follow grain. The
        // colour temperature row is shown only for devices that DaliDeviceType.isCctDevice
        // accepts; for others it is hidden.
        int productId = productInfo.getDepth();
        SeekBar curve =  view.findViewById(R.id.sbPowerOnBrightness);
        TextView curveText =  view.findViewById(R.id.tvPowerOnBrightness);
        TextView curveClose = view.findViewById(R.id.tvClose);
        TextView curveBright = view.findViewById(R.id.tvBrightest);
        TextView curveMemory = view.findViewById(R.id.tvMemory);
        bindBrightnessBar(curve, curveClose, curveBright, curveMemory, productInfo.getGrain());
        curve.setProgress(productInfo.getGrain(), true);
        curveText.setText(NfcUtils.formatInitBrightness(this, productInfo, productInfo.getGrain()));
        // This chain runs after bindBrightnessBar has styled the tabs, so its mapping from grain
        // to tab is the one left on screen. DEFAULT_RANGE highlights the first tab, DEFAULT_HUE
        // the second and DEFAULT_MAX_CHANNEL the third.
        if(productInfo.getGrain() == Defaults.DEFAULT_RANGE.intValue()) {
            NfcUtils.styleFirstTabSelected(this, curveClose, curveBright, curveMemory);
        } else if(productInfo.getGrain() == Defaults.DEFAULT_MAX_CHANNEL.intValue()) {
            NfcUtils.styleThirdTabSelected(this, curveClose, curveBright, curveMemory);
        } else if(productInfo.getGrain() == Defaults.DEFAULT_HUE.intValue()) {
            NfcUtils.styleSecondTabSelected(this, curveClose, curveBright, curveMemory);
        } else {
            NfcUtils.styleAllTabsNormal(this, curveClose, curveBright, curveMemory);
        }
        ParameterKey param = ParameterKey.INIT_BRIGHTNESS_COLOR_TEMP;
        // Each bar change runs applyPowerOnCurve, which restyles the tabs from grain as it stands
        // in productInfo at that moment.
        NfcUtils.bindSeekBarWithCallback(curve, curveText, param, productInfo, v -> {
                applyPowerOnCurve(curveClose, curveBright, curveMemory, v);
        });
        if(DaliDeviceType.isCctDevice(productId)) {
            SeekBar cct =  view.findViewById(R.id.sbPowerOnColorTemperature);
            TextView cctText =  view.findViewById(R.id.tvCurColorTemperature);
            TextView defaultCct = view.findViewById(R.id.tvDefault);
            applyDimStyleC(defaultCct);
            int curTemper = productInfo.getEdgeLevel();
            int step = Defaults.PERCENT_SCALE;
            int minTemper = Defaults.TEMP_MIN;
            cct.setKeyProgressIncrement(step);
            cctText.setText(StringUtils.toStringOrEmpty(curTemper) + "K");
            // The temperature becomes a step index by integer division. A value of TEMP_MIN + 3 ×
            // PERCENT_SCALE gives progress 3, and any remainder below one step is dropped.
            cct.setProgress((curTemper-minTemper)/step,true);
            defaultCct.setOnClickListener(v -> onPowerOnDefaultClicked(cct, defaultCct, v));
            NfcUtils.bindSeekBar(cct, cctText, ParameterKey.INIT_BRIGHTNESS_COLOR_TEMP, productInfo);
        } else {
            view.findViewById(R.id.rlPowerOnColorTemperature).setVisibility(View.GONE);
        }
    }

    private void bindErrorBrightness(View view) {
        // Mirrors the power-on section for the system-failure values: redLevel drives the
        // brightness bar and tabs, and greenLevel drives the colour temperature row, using the
        // same tab mapping and temperature steps.
        int productId = productInfo.getDepth();
        SeekBar curve =  view.findViewById(R.id.sbSystemFailureBrightness);
        TextView curveText =  view.findViewById(R.id.tvSystemFailureBrightness);
        TextView curveClose = view.findViewById(R.id.tvClose);
        TextView curveBright = view.findViewById(R.id.tvBrightest);
        TextView curveMemory = view.findViewById(R.id.tvMemory);
        bindBrightnessBar(curve, curveClose, curveBright, curveMemory, productInfo.getRedLevel());
        curve.setProgress(productInfo.getRedLevel(), true);
        curveText.setText(NfcUtils.formatSystemFailureBrightness(this, productInfo, productInfo.getRedLevel()));
        if(productInfo.getRedLevel() == Defaults.DEFAULT_RANGE.intValue()) {
            NfcUtils.styleFirstTabSelected(this, curveClose, curveBright, curveMemory);
        } else if(productInfo.getRedLevel() == Defaults.DEFAULT_MAX_CHANNEL.intValue()) {
            NfcUtils.styleThirdTabSelected(this, curveClose, curveBright, curveMemory);
        } else if(productInfo.getRedLevel() == Defaults.DEFAULT_HUE.intValue()) {
            NfcUtils.styleSecondTabSelected(this, curveClose, curveBright, curveMemory);
        } else {
            NfcUtils.styleAllTabsNormal(this, curveClose, curveBright, curveMemory);
        }
        ParameterKey param = ParameterKey.ERR_BRIGHTNESS_COLOR_TEMP;
        NfcUtils.bindSeekBarWithCallback(curve, curveText, param, productInfo, v -> {
                applyErrorCurve(curveClose, curveBright, curveMemory, v);
        });
        if(DaliDeviceType.isCctDevice(productId)) {
            SeekBar cct =  view.findViewById(R.id.sbSystemFailureColorTemperature);
            TextView cctText =  view.findViewById(R.id.tvSystemFailureColorTemperature);
            TextView defaultCct = view.findViewById(R.id.tvDefault);
            int step = Defaults.PERCENT_SCALE;
            int minTemper = Defaults.TEMP_MIN;
            applyDimStyleB(defaultCct);
            cct.setKeyProgressIncrement(step);
            cctText.setText(productInfo.getGreenLevel() + "K");
            // Uses the same step mapping as the power-on bar: (green level − TEMP_MIN) /
            // PERCENT_SCALE.
            cct.setProgress((productInfo.getGreenLevel()-minTemper)/step,true);
            defaultCct.setOnClickListener(v -> onSystemFailureDefaultClicked(cct, defaultCct, v));
            NfcUtils.bindSeekBar(cct, cctText, param, productInfo);
        } else {
            view.findViewById(R.id.rlSystemFailureColorTemperature).setVisibility(View.GONE);
        }
    }

    /**
     * Restyles the three tabs from grain using the same value-to-tab mapping as the chain in
     * bindInitBrightness. The key argument is not read.
     */
    private void applyPowerOnCurve(TextView select1, TextView select2, TextView select3, ParameterKey param) {
        if (productInfo.getGrain() == Defaults.DEFAULT_RANGE.intValue()) {
            NfcUtils.styleFirstTabSelected(this, select1, select2, select3);
        } else if (productInfo.getGrain() == Defaults.DEFAULT_MAX_CHANNEL.intValue()) {
            NfcUtils.styleThirdTabSelected(this, select1, select2, select3);
        } else if (productInfo.getGrain() == Defaults.DEFAULT_HUE.intValue()) {
            NfcUtils.styleSecondTabSelected(this, select1, select2, select3);
        } else {
            NfcUtils.styleAllTabsNormal(this, select1, select2, select3);
        }
    }


    /**
     * Same restyling as applyPowerOnCurve, driven by redLevel for the failure section.
     */
    private void applyErrorCurve(TextView select1, TextView select2, TextView select3, ParameterKey param) {
        if (productInfo.getRedLevel() == Defaults.DEFAULT_RANGE.intValue()) {
            NfcUtils.styleFirstTabSelected(this, select1, select2, select3);
        } else if (productInfo.getRedLevel() == Defaults.DEFAULT_MAX_CHANNEL.intValue()) {
            NfcUtils.styleThirdTabSelected(this, select1, select2, select3);
        } else if (productInfo.getRedLevel() == Defaults.DEFAULT_HUE.intValue()) {
            NfcUtils.styleSecondTabSelected(this, select1, select2, select3);
        } else {
            NfcUtils.styleAllTabsNormal(this, select1, select2, select3);
        }
    }

    private void bindBrightnessBar(SeekBar sb, TextView select1, TextView select2, TextView select3, Integer value) {
        // A null value puts the bar at progress 1. The tab styling here maps DEFAULT_MAX_CHANNEL
        // to the first tab and DEFAULT_RANGE to the third; the two section binders then apply
        // their own styling afterwards.
        sb.setProgress(Objects.isNull(value) ? 1 : value, true);
        if (value == Defaults.DEFAULT_MAX_CHANNEL.intValue()) {
            NfcUtils.styleFirstTabSelected(this, select1, select2, select3);
        } else if (value == Defaults.NEAR_MAX_CHANNEL.intValue()) {
            NfcUtils.styleSecondTabSelected(this, select1, select2, select3);
        } else if (value == Defaults.DEFAULT_RANGE.intValue()) {
            NfcUtils.styleThirdTabSelected(this, select1, select2, select3);
        } else {
            NfcUtils.styleAllTabsNormal(this, select1, select2, select3);
        }
        // The tab clicks only move the bar and restyle the tabs: first to DEFAULT_RANGE, second to
        // NEAR_MAX_CHANNEL and third to DEFAULT_MAX_CHANNEL. No model field is set in these
        // handlers.
        select1.setOnClickListener(v -> selectCurveLow(sb, select1, select2, select3, v));
        select2.setOnClickListener(v -> selectCurveMid(sb, select1, select2, select3, v));
        select3.setOnClickListener(v -> selectCurveHigh(sb, select1, select2, select3, v));
    }

    private void selectCurveLow(SeekBar sb, TextView select1, TextView select2, TextView select3, View view) {
        sb.setProgress(Defaults.DEFAULT_RANGE, true);
        NfcUtils.styleFirstTabSelected(this, select1, select2, select3);
    }

    private void selectCurveMid(SeekBar sb, TextView select1, TextView select2, TextView select3, View view) {
        sb.setProgress(Defaults.NEAR_MAX_CHANNEL, true);
        NfcUtils.styleSecondTabSelected(this, select1, select2, select3);
    }

    private void selectCurveHigh(SeekBar sb, TextView select1, TextView select2, TextView select3, View view) {
        sb.setProgress(Defaults.DEFAULT_MAX_CHANNEL, true);
        NfcUtils.styleThirdTabSelected(this, select1, select2, select3);
    }

    private void onSystemFailureDefaultClicked(SeekBar sbSystemFailureColorTemperature, TextView defaultView, View v) {
        // Moves the failure temperature bar to progress 55 without animation. The white text set
        // next is overwritten by applyDimStyleB, so the button ends in the dimmed look.
        sbSystemFailureColorTemperature.setProgress(55);
        defaultView.setTextColor(getColor(R.color.colorWhite));
        defaultView.setBackground(getDrawable(R.drawable.nfc_button_bg3));
        applyDimStyleB(defaultView);
    }

    private void onPowerOnDefaultClicked(SeekBar sbPowerOnColorTemperature, TextView defaultView, View v) {
        // Same as the failure default, but the bar moves with animation and the button is restyled
        // through applyDimStyleC.
        sbPowerOnColorTemperature.setProgress(55, true);
        defaultView.setTextColor(getColor(R.color.colorWhite));
        defaultView.setBackground(getDrawable(R.drawable.nfc_button_bg3));
        applyDimStyleC(defaultView);
    }
    /**
     * The dim styles B and C and applyDimStyle all set the same text colour and background.
     */
    private void applyDimStyleB(TextView defaultB) {
        defaultB.setTextColor(getColor(R.color.colorFontAlpha5));
        defaultB.setBackground(getDrawable(R.drawable.nfc_button_bg3));
    }
    private void applyDimStyleC(TextView defaultC) {
        defaultC.setTextColor(getColor(R.color.colorFontAlpha5));
        defaultC.setBackground(getDrawable(R.drawable.nfc_button_bg3));
    }


    /**
     * Range bar with two thumbs. shadowTone is the low end and tint is the high end, and the label
     * reads "lowK~highK". Each range change writes both ends back and re-dims the default button.
     */
    private void bindColorTempRange(View view) {
        SeekBarPressure colorTempRange =  view.findViewById(R.id.sbColorTemperatureRange);
        TextView colorTempRangeText = view.findViewById(R.id.tvColorTemperatureRange);
        TextView defaultView = view.findViewById(R.id.tvColorTempDefault);
        applyDimStyle(defaultView);
        colorTempRangeText.setText(productInfo.getShadowTone()+"K~"+productInfo.getTint()+"K");
        colorTempRange.setBigRange(productInfo.getTint());
        colorTempRange.setSmallRange(productInfo.getShadowTone());
        colorTempRange.setOnRangeListener((start, end) -> {
            colorTempRangeText.setText(start+"K~"+end+"K");
            productInfo.setTint(end);
            productInfo.setShadowTone(start);
            applyDimStyle(defaultView);
        });
        defaultView.setOnClickListener(v-> onColorTempDefaultClicked(colorTempRangeText, colorTempRange, defaultView, v));
        // postInvalidate asks the custom bar to redraw after its ranges are set.
        colorTempRange.postInvalidate();
    }
    /**
     * Default range is COLOR_TEMP_TUNGSTEN to DEFAULT_TEMPERATURE. The model and the bar are both
     * set, and the layout is requested so the bar redraws.
     */
    private void onColorTempDefaultClicked(TextView colorTempRangeText, SeekBarPressure colorTempRange, TextView defaultView, View v) {
        int defLowTemp = Defaults.COLOR_TEMP_TUNGSTEN;
        int defHighTemp = Defaults.DEFAULT_TEMPERATURE;
        colorTempRangeText.setText(defLowTemp+"K~"+defHighTemp+"K");
        // The model is updated before the bar, and requestLayout is called after both ends are set
        // so the bar picks up the new positions.
        productInfo.setTint(defHighTemp);
        productInfo.setShadowTone(defLowTemp);
        colorTempRange.setBigRange(defHighTemp);
        colorTempRange.setSmallRange(defLowTemp);
        colorTempRange.requestLayout();
        applyDimStyle(defaultView);
    }
    private void applyDimStyle(TextView defaultView) {
        defaultView.setTextColor(getColor(R.color.colorFontAlpha5));
        defaultView.setBackground(getDrawable(R.drawable.nfc_button_bg3));
    }


    /**
     * The stepping value, highlightTone, is shown as plain text and used directly as the bar's
     * progress. NfcUtils.bindSeekBar handles later changes under COLOR_TEMP_STEP.
     */
    private void bindColorTempStep(View view) {
        SeekBar colorTemperatureStepping = view.findViewById(R.id.sbColorTemperatureStepping);
        TextView tvColorTemperatureStepping = view.findViewById(R.id.tvColorTemperatureStepping);
        tvColorTemperatureStepping.setText(String.valueOf(productInfo.getHighlightTone()));
        colorTemperatureStepping.setProgress(productInfo.getHighlightTone(), true);
        ParameterKey key = ParameterKey.COLOR_TEMP_STEP;
        NfcUtils.bindSeekBar(colorTemperatureStepping, tvColorTemperatureStepping, key, productInfo);
    }
    /**
     * The view tag records the on/off state, and onGroupToggled reads it to decide which bit value
     * to write and which state to switch to.
     */
    private void setGroupState(TextView group, boolean enabled) {
        group.setTextColor( enabled ? Color.WHITE : getColor(R.color.colorFontAlpha5));
        group.setBackground( enabled ? getDrawable(R.drawable.nfc_radio_yes_bg) : getDrawable(R.drawable.nfc_radio_no_bg));
        group.setTag(enabled);
    }

    /**
     * Each tile reflects bit i of vibrance, decided by TextCodec.isBitSet. The state is also
     * logged for each tile.
     */
    private void bindGroups(View view) {
        for(int i=0; i<groupIds.length; i++){
            TextView groupUI = view.findViewById(groupIds[i]);
            boolean status = TextCodec.isBitSet(productInfo.getVibrance(), i);
            AppLog.debug(TAG, "组地址设置状态："+status);
            setGroupState(groupUI, status);
            groupUI.setOnClickListener(v -> onGroupToggled(groupUI, v));
        }
    }

    /**
     * The bit index comes from the number shown on the tile, not from its array position. The bit
     * is cleared (0) when the tag says on and set (1) when it says off, and then the tile's style
     * and tag are flipped.
     */
    private void onGroupToggled(TextView group, View v) {
        Integer value = Integer.valueOf(group.getText().toString());
        productInfo.setVibrance(TextCodec.setBit(productInfo.getVibrance(), value, (boolean) v.getTag()?0:1));
        setGroupState(group, !(boolean) v.getTag());
    }

    /**
     * Rebuilds all sixteen scene tiles from the curve map. Each tile is labelled with its 0-based
     * index, reset to dim colours, and tagged with its index and its name and value view ids so
     * openSceneEditor can read them from the clicked view.
     */
    private void bindScenes(View view) {
        for(int i=0; i<sceneLayoutIds.length; i++) {
            LinearLayout layout = view.findViewById(sceneLayoutIds[i]);
            String name = getString(R.string.parse_scene_item) + " " + i;
            ((TextView) view.findViewById(sceneNameIds[i])).setText(name);
            ((TextView) view.findViewById(sceneNameIds[i])).setTextColor(getColor(R.color.colorFontAlpha5));
            ((TextView) view.findViewById(sceneValueIds[i])).setTextColor(getColor(R.color.colorFontAlpha3));
            layout.setTag(R.id.tag_index, i);
            layout.setTag(R.id.tag_click_status, false);
            layout.setTag(R.id.tag_scene_name_id, sceneNameIds[i]);
            layout.setTag(R.id.tag_scene_value_id, sceneValueIds[i]);
            // A scene with no map entry keeps the dim style and gets no click listener, so it
            // cannot be opened.
            LevelParams sceneItem = productInfo.getCurveMap().get(i);
            if (sceneItem != null) {
                // A null input level, -1 or DEFAULT_SHUTTER marks the scene invalid: it shows the
                // invalid text and the unselected background but stays clickable.
                if (sceneItem.getInputLevel() == null || sceneItem.getInputLevel() == -1 || sceneItem.getInputLevel() == Defaults.DEFAULT_SHUTTER.intValue()) {
                    ((TextView) view.findViewById(sceneValueIds[i])).setText(getString(R.string.scene_invalid_str));
                    layout.setBackground(getDrawable(R.drawable.nfc_radio_no_bg));
                } else {
                    layout.setTag(R.id.tag_click_status, true);
                    layout.setBackground(getDrawable(R.drawable.nfc_radio_yes_bg));
                    ((TextView) view.findViewById(sceneNameIds[i])).setTextColor(Color.WHITE);
                    ((TextView) view.findViewById(sceneValueIds[i])).setTextColor(Color.WHITE);
                    int level = sceneItem.getInputLevel();
                    String content;
                    // Dimming curve 0 reads the percentage from ColorTempTable at level − 1. Otherwise it
                    // is linear: level / NEAR_MAX_CHANNEL × 100, so a level equal to
                    // NEAR_MAX_CHANNEL shows "100.0%". A level of 0 or less shows the minimum
                    // text.
                    if (productInfo.getMidLevel() == 0) {
                        content = level <= 0 ? getString(R.string.scene_brightness_min) : ColorTempTable.levelAt(level - 1) + "%";
                    } else {
                        content = level <= 0 ? getString(R.string.scene_brightness_min) : (level / Defaults.NEAR_MAX_CHANNEL.doubleValue()) * 100 + "%";
                    }
                    // The tile text is the level followed by its brightness text in brackets. For
                    // devices that isCctDevice accepts, the scene's gamma value is added on a
                    // second line, so level 10 with gamma 4000 shows "10[…]" then "4000K".
                    String prefix = level + "[" + content + "]";
                    if (DaliDeviceType.isCctDevice(productInfo.getDepth())) {
                        prefix += "\n" + sceneItem.getGamma() + "K";
                    }
                    ((TextView) view.findViewById(sceneValueIds[i])).setText(prefix);
                }
                layout.setOnClickListener(v -> openSceneEditor(view, v));
            }
        }
    }

    private void openSceneEditor(View view, View v) {
        // Reads the scene index and name view id from the tags set in bindScenes. It sends the
        // current scene, its id, a title built from the tile name, the device code and the curve
        // setting. The reply comes back as request 1005.
        int sceneId = (Integer) v.getTag(R.id.tag_index);
        String title = ((TextView) view.findViewById((Integer) v.getTag(R.id.tag_scene_name_id))).getText().toString();
        Intent intent = new Intent(this, NFCSceneSaveActivity.class);
        intent.putExtra("SceneInfoDTO", productInfo.getCurveMap().get(sceneId));
        intent.putExtra("SceneId", sceneId);
        intent.putExtra("Title", title + " " + getString(R.string.str_setting_title));
        intent.putExtra("ProductId", productInfo.getDepth());
        intent.putExtra("DimmingCurve", productInfo.getMidLevel());
        this.startActivityForResult(intent, 1005);
    }

    /**
     * The CLO status shows "enabled" only when the ParamGroup's group id is 1. A null id counts as
     * 0. A click anywhere on the section opens the CLO screen.
     */
    private void bindCloStatus(View view) {
        cloStatusView = view.findViewById(R.id.tvCloStatus);
        int groupId = Optional.ofNullable(productInfo.getParamGroup().getGroupId()).orElse(0);
        cloStatusView.setText(getString(groupId==1 ? R.string.parse_bt_enable: R.string.parse_bt_disable));
        view.setOnClickListener(v -> openCloSettings(v));
    }

    private void bindDaliParameter(View view) {
        Switch status = view.findViewById(R.id.stDaliPSStatus);
        // The switch is on when lensMode is anything other than 0 or null.
        status.setChecked(Optional.ofNullable(productInfo.getLensMode()).orElse(0)==0? false : true);
        status.setOnCheckedChangeListener((v, checked)->onPowerSwitchChanged(v, checked));
    }

    // Stores the switch state as 1 (on) or 0 (off).
    private void onPowerSwitchChanged(CompoundButton v, boolean enable) {
        // Stores the switch state in lensMode as 1 (on) or 0 (off), which openCloSettings forwards
        // as "PSSwitchStatus".
        productInfo.setLensMode(enable?1:0);
    }

    private void openCloSettings(View v) {
        // Passes the current ParamGroup, device code and lensMode value. The reply is handled as
        // request 1006.
        Intent intent = new Intent(this, NFCCLOSetActivity.class);
        intent.putExtra("CLOInfo", productInfo.getParamGroup());
        intent.putExtra("ProductId", productInfo.getDepth());
        intent.putExtra("PSSwitchStatus", productInfo.getLensMode());
        this.startActivityForResult(intent, 1006);
    }

    /**
     * Reuses the stepping layout's view ids, retitled as fade time. It binds cyanLevel over
     * DEFAULT_LOW..DEFAULT_MID, the same field and range as the gradient time bar, and shows min
     * and max labels for those bounds.
     */
    private void bindGradientTime10V(View view) {
        SeekBar curve =  view.findViewById(R.id.sbColorTemperatureStepping);
        TextView curveTitle = view.findViewById(R.id.tvColorTemperatureSteppingTitle);
        TextView curveText =  view.findViewById(R.id.tvColorTemperatureStepping);
        TextView curveMinText =  view.findViewById(R.id.tvMinTitle);
        TextView curveMaxText =  view.findViewById(R.id.tvMaxTitle);
        curveTitle.setText(getString(R.string.parse_fade_time));
        curveMinText.setText(StringUtils.toStringOrEmpty(Defaults.DEFAULT_LOW));
        curveMaxText.setText(StringUtils.toStringOrEmpty(Defaults.DEFAULT_MID));
        curve.setMax(Defaults.DEFAULT_MID);
        curve.setMin(Defaults.DEFAULT_LOW);
        Integer gradient = productInfo.getCyanLevel();
        curveText.setText(NfcUtils.formatGradientValue(0, gradient));
        curve.setProgress(productInfo.getCyanLevel(), true);
        NfcUtils.bindSeekBar(curve, curveText, ParameterKey.GRADIENT_TIME_10V, productInfo);
    }

    /**
     * Reuses the same stepping layout, retitled for the power-off voltage. It binds magentaLevel
     * over DEFAULT_FOCUS..DEFAULT_ZOOM, and the label text comes from NfcUtils.formatVoltage10V.
     */
    private void bindTurnOffVoltage(View view) {
        SeekBar curve =  view.findViewById(R.id.sbColorTemperatureStepping);
        TextView curveTitle = view.findViewById(R.id.tvColorTemperatureSteppingTitle);
        TextView curveText =  view.findViewById(R.id.tvColorTemperatureStepping);
        TextView curveMinText =  view.findViewById(R.id.tvMinTitle);
        TextView curveMaxText =  view.findViewById(R.id.tvMaxTitle);
        curveTitle.setText(getString(R.string.parse_parameter_power_off_voltage));
        curveMinText.setText(StringUtils.toStringOrEmpty(Defaults.DEFAULT_FOCUS));
        curveMaxText.setText(StringUtils.toStringOrEmpty(Defaults.DEFAULT_ZOOM));
        curve.setMax(Defaults.DEFAULT_ZOOM);
        curve.setMin(Defaults.DEFAULT_FOCUS);
        Integer level = productInfo.getMagentaLevel();
        curveText.setText(NfcUtils.formatVoltage10V(level));
        curve.setProgress(productInfo.getMagentaLevel(), true);
        NfcUtils.bindSeekBar(curve, curveText, ParameterKey.TURNOFF_VOLTAGE_10V, productInfo);
    }

    private void bindDimmingMode(View view) {
        // The locale is captured once here and passed to the dialog, so the status text and the
        // dialog list use the same language.
        Locale curLang = LocaleHelper.getLocale(getApplicationContext());
        LightingMode mode = LightingMode.fromCode(productInfo.getHueShift());
        dimmingModeStatusView = view.findViewById(R.id.tvDimmingModeStatus);
        // set default status
        if (mode != null && dimmingModeStatusView != null) {
            String text;
            if (LocaleHelper.isLocalLanguage(curLang)) {
                text = mode.getLocalName();
            } else {
                text = mode.getEnglishName();
            }
            dimmingModeStatusView.setText(text);
        }
        ((TextView)view.findViewById(R.id.tvDimmingModeTitle)).setText(getString(R.string.parse_parameter_adjust_mode));
        view.setOnClickListener(v -> showDimmingModeDialog(curLang, v));
    }

    /**
     * Offers the three modes in a fixed order, named in the same language as the status text. The
     * entry that matches the current status case-insensitively is preselected, or position 0 if
     * none matches. Dialog type 2 sends the choice to onItemSelected.
     */
    private void showDimmingModeDialog(Locale curLang, View v) {
        String currentText = dimmingModeStatusView.getText().toString();
        int pos = 0;
        List<NamedValue> itemList;
        if (LocaleHelper.isLocalLanguage(curLang)) {
            itemList = ListUtils.listOf(
                new NamedValue(LightingMode.DIM.getLocalName()),
                new NamedValue(LightingMode.COLOR_TEMP.getLocalName()),
                new NamedValue(LightingMode.BRIGHTNESS_COLOR_TEMP.getLocalName()));
        } else {
            itemList = ListUtils.listOf(
                new NamedValue(LightingMode.DIM.getEnglishName()),
                new NamedValue(LightingMode.COLOR_TEMP.getEnglishName()),
                new NamedValue(LightingMode.BRIGHTNESS_COLOR_TEMP.getEnglishName()));
        }

        for(int i=0; i<itemList.size(); i++){
            if(currentText.equalsIgnoreCase(itemList.get(i).getText())){
                pos = i;
                break;
            }
        }
        listDialog.showSelectDialog(this, itemList,
                getString(R.string.str_select_adjust_mode), 2, this, pos, 0);
    }

    /**
     * Handles clicks on the parameter selection, write, save and reset views.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        int requestCode;
        // Selection and write open screens that return a replacement profile under request codes
        // 1012 and 1009. Save and reset are handled without leaving the activity, and other ids
        // are ignored.
        switch (v.getId()){
            case R.id.llParameterSelection:
                intent = new Intent(this, NFCParameterManagerActivity.class);
                intent.putExtra("ProductInfoDTO", productInfo);
                requestCode = 1012;
                break;
            case R.id.btParameterWrite:
                intent = new Intent(this, NFCParameterWriteActivity.class);
                intent.putExtra("ProductInfoDTO", productInfo);
                requestCode = 1009;
                break;
            case R.id.btParameterSave:
                saveProduct();
                return;
            case R.id.tvRight:
                String titleText = getString(R.string.parse_bt_restore_default);
                String infoText = getString(R.string.tips_dialog_info);
                String btText = getString(R.string.dialog_bt_ok);
                String cancelBtText = getString(R.string.bt_cancel);
                // The reset runs only if the user confirms, through onResetConfirmed.
                confirmDialog.show(NFCParameterSetActivity.this, infoText , titleText, btText, cancelBtText, this::onResetConfirmed);
                return;
            default:
                return;
        }

        startActivityForResult(intent, requestCode);
    }

    /**
     * The profile is serialized first. A set startTime is treated as the id of an existing project
     * row, whose parameter text is replaced, after which RESULT_OK is set and a toast is shown.
     */
    private void saveProduct() {
        String jsonParams = NfcUtils.serializeConfig(productInfo);
        if(Objects.nonNull(productInfo.getStartTime())){
            ProjectEntity curEntity = projectDao.findById(productInfo.getStartTime());
            // If no row has that id, nothing is saved and no message is shown.
            if(Objects.nonNull(curEntity)){
                curEntity.setParameter(jsonParams);
                projectDao.update(curEntity);
                setResult(RESULT_OK);
                Toast.makeText(getApplicationContext(), R.string.save_success_msg, Toast.LENGTH_SHORT).show();
            }
        }else {
            // With no id yet, the rename screen is opened to create the entry. Its reply, request
            // 1002, stores the new id in startTime, so later saves update that row directly.
            Intent intent = new Intent(this, NFCRenameProjectActivity.class);
            intent.putExtra("ProductInfoDTO", productInfo);
            intent.putExtra("PageType", ColorTempTable.ALT_DEFAULT_MODE);
            this.startActivityForResult(intent, 1002);
        }
    }
}
