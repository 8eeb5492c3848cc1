/*
 * Each constant ties a numeric toggle key and a display label to three resource ids: the layout
 * drawn for the section, the view that holds its row, and the switch that turns the section on or
 * off. The keys run from 0 to 18 in declaration order, so each constant's key equals its ordinal.
 * Code that needs a section's number, layout or view ids looks it up through these getters instead
 * of hard-coding the resource ids.
 */
package app.device;

import com.valvomex.dalinfctool.R;

/**
 * The parameter sections, in the order the parameter screen shows them. The key indexes the
 * settings' toggle map; each section has its own layout, and a row with a switch in the parameter
 * selection layouts (nfc_parameter_manager for DALI, nfc_parameter_manager2 for 0-10V).
 */
public enum ParameterKey {
    TARGET_ELECTRICITY(0, "Target current", R.layout.nfc_section_target_current, R.id.rlTargetElectricity, R.id.stTargetElectricity),
    DALI_ADDRESS(1, "DALI address", R.layout.nfc_section_dali_address, R.id.rlDaliAddress, R.id.stDaliAddress),
    DIMMING_CURVE(2, "Dimming curve", R.layout.nfc_section_dimming_curve, R.id.rlDimmingCurve, R.id.stDimmingCurve),
    BRIGHTNESS_MIN_MAX(3, "Min/max brightness", R.layout.nfc_section_brightness_range, R.id.rlBrightnessRange, R.id.stBrightnessRange),
    INIT_BRIGHTNESS_COLOR_TEMP(4, "Power-on brightness and colour temperature", R.layout.nfc_section_init_brightness, R.id.rlInitBrightness, R.id.stInitBrightness),
    ERR_BRIGHTNESS_COLOR_TEMP(5, "Failure brightness and colour temperature", R.layout.nfc_section_error_brightness, R.id.rlErrorBrightness, R.id.stErrorBrightness),
    COLOR_TEMP_RANGE(6, "Colour temperature range", R.layout.nfc_section_color_temp_range, R.id.rlColorTempRange, R.id.stColorTempRange),
    /**
     * COLOR_TEMP_STEP, GRADIENT_TIME_10V and TURNOFF_VOLTAGE_10V share the generic slider layout;
     * only their container and switch ids tell them apart.
     */
    COLOR_TEMP_STEP(7, "Colour temperature step", R.layout.nfc_section_slider, R.id.rlColorTempStep, R.id.stColorTempStep),
    GRADIENT_RATE_TIME(8, "Fade rate and time", R.layout.nfc_section_gradient, R.id.rlGradient, R.id.stGradient),
    GROUP(9, "Groups", R.layout.nfc_section_group, R.id.rlGroup, R.id.stGroup),
    SCENE(10, "Scenes", R.layout.nfc_section_scene, R.id.rlScene, R.id.stScene),
    CLO(11, "CLO", R.layout.nfc_section_clo, R.id.rlClo, R.id.stClo),
    D4I_PARAMETER(12, "D4i bus power supply", R.layout.nfc_section_d4i, R.id.rlD4i, R.id.stD4i),
    /**
     * The sections with "(0-10V)" in their labels have their own container and switch ids but
     * reuse the section layouts of their DALI counterparts; for example, this one shares
     * nfc_section_target_current with TARGET_ELECTRICITY.
     */
    TARGET_ELECTRICITY_V10(13, "Target current (0-10V)", R.layout.nfc_section_target_current, R.id.rlTargetElectricity10V, R.id.stTargetElectricity10V),
    DIMMING_MODE_10V(14, "Dimming mode (0-10V)", R.layout.nfc_section_dimming_mode, R.id.rlDimmingMode10V, R.id.stDimmingMode10V),
    DIMMING_CURVE_V10(15, "Dimming curve (0-10V)", R.layout.nfc_section_dimming_curve, R.id.rlDimmingCurve10V, R.id.stDimmingCurve10V),
    GRADIENT_TIME_10V(16, "Fade time (0-10V)", R.layout.nfc_section_slider, R.id.rlFadeTime10V, R.id.stFadeTime10V),
    TURNOFF_VOLTAGE_10V(17, "Turn-off voltage (0-10V)", R.layout.nfc_section_slider, R.id.rlTurnOffVoltage10V, R.id.stTurnOffVoltage10V),
    CLO_V10(18, "CLO (0-10V)", R.layout.nfc_section_clo, R.id.rlClo10V, R.id.stClo10V);

    /**
     * Each key must stay unique across the constants, because it is the map key: two constants
     * with one key would share a single toggle entry.
     */
    private final int key;
    private final String label;
    private final int layoutId;
    private final int containerId;
    private final int switchId;

    ParameterKey(int key, String label, int layoutId, int containerId, int switchId) {
        this.key = key;
        this.label = label;
        this.layoutId = layoutId;
        this.containerId = containerId;
        this.switchId = switchId;
    }

    /**
     * getKey, getIndex, getCode and getToggleKey all give the toggle map key.
     */
    public Integer getKey() {
        // The int is boxed to match the Integer map keys. All keys from 0 to 18 fall inside the
        // Integer cache range, so each call returns the same boxed object.
        return key;
    }

    public int getIndex() {
        return key;
    }

    public Integer getCode() {
        return key;
    }

    public Integer getToggleKey() {
        return key;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getContainerId() {
        return containerId;
    }

    public int getSwitchId() {
        return switchId;
    }

    /**
     * The label is fixed English text in the enum, not a string resource, so it does not follow
     * the language chosen through LocaleHelper.
     */
    public String getLabel() {
        return label;
    }
}
