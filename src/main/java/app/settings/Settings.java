/*
 * Holds a set of image and channel settings as a mutable bean whose accessors store and return
 * values unchecked. Unlike ProfileSettings it is not Serializable, and its two maps and its
 * ParamGroup start null rather than empty, so callers must set them before use. Starting values
 * come in two steps: the four field initializers run first, then the constructor body fills
 * thirteen Integer fields, the three ints and the boolean. Fields given neither stay null: the
 * nine from label to denoiseLevel plus channelCurves, paramGroup and flagMap.
 */
package app.settings;

import java.util.Map;

public class Settings {

    private String label;
    private String title;
    private Integer code;
    private Integer sensorWidth;
    private Long timestamp;
    private Integer gainLevel;
    private Integer brightnessLevel;
    private Integer sharpnessLevel;
    private Integer denoiseLevel;
    /**
     * Null until setChannelCurves; getChannelCurves then returns that same map object.
     */
    private Map<Integer, LevelParams> channelCurves;
    /**
     * Resolved field defaults: exposureBias 0, saturationLevel 1, contrastLevel 254, hueLevel 254.
     */
    private Integer exposureBias = Defaults.DEFAULT_SHIFT;
    private Integer saturationLevel = Defaults.DEFAULT_BIAS;
    private Integer contrastLevel = Defaults.DEFAULT_LEVEL;
    private Integer hueLevel = Defaults.DEFAULT_CONTRAST;
    /**
     * Null at declaration; the constructor assigns these and every field down to focusLevel.
     */
    private Integer whiteBalanceGain;
    private Integer lowLightLevel;
    private Integer highLightLevel;
    private Integer shadowLevel;
    private Integer redGain;
    private Integer blueGain;
    private Integer greenGain;
    private Integer colorTemp;
    private Integer tintLevel;
    private Integer gammaLevel;
    private Integer rotation;
    private Integer zoomLevel;
    private Integer focusLevel;
    /**
     * Primitive ints, so they read 0 before the constructor body runs and can never be null; the
     * constructor still sets mode to 1.
     */
    private int mode;
    private int scale;
    private int selectedIndex;
    private ParamGroup paramGroup;
    private Map<Integer, Boolean> flagMap;
    private boolean enabled;

    /**
     * Resolved values: whiteBalanceGain 6500, lowLightLevel 254, highLightLevel 6500, shadowLevel
     * 7, redGain, blueGain and greenGain 0, colorTemp 6500, tintLevel 2700, gammaLevel 1,
     * rotation, zoomLevel and focusLevel 0.
     */
    public Settings() {
        this.whiteBalanceGain = Defaults.COLOR_TEMP_DAYLIGHT;
        this.lowLightLevel = Defaults.DEFAULT_GRAIN;
        this.highLightLevel = Defaults.COLOR_TEMP_DAYLIGHT;
        this.shadowLevel = Defaults.SCENE_SEVEN;
        this.redGain = Defaults.DEFAULT_CURVE;
        this.blueGain = Defaults.DEFAULT_HIGH;
        this.greenGain = Defaults.DEFAULT_WHITE_POINT;
        this.colorTemp = Defaults.DEFAULT_TEMPERATURE;
        this.tintLevel = Defaults.COLOR_TEMP_TUNGSTEN;
        this.gammaLevel = Defaults.DEFAULT_TINT;
        this.rotation = 0;
        this.zoomLevel = Defaults.DEFAULT_YELLOW;
        this.focusLevel = Defaults.DEFAULT_YELLOW;
        this.mode = 1;
        this.scale = 0;
        this.selectedIndex = 0;
        this.enabled = false;
    }

    /**
     * Returns sensorWidth, which setSensorWidth writes; null until that setter runs.
     */
    public Integer getSensorWidthValue() {
        return sensorWidth;
    }

    public String getTitle() {
        return title;
    }

    public Map<Integer, LevelParams> getChannelCurves() {
        return channelCurves;
    }

    public int getScale() {
        return scale;
    }

    public Integer getSharpnessLevel() {
        return sharpnessLevel;
    }

    /**
     * mode is an int, so unlike most getters here it never returns null and starts at 1.
     */
    public int getMode() {
        return mode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    /**
     * Stores the reference without copying; getParamGroup returns null until this is called.
     */
    public void setParamGroup(ParamGroup paramGroup) {
        this.paramGroup = paramGroup;
    }

    public void setZoomLevel(Integer zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public void setColorTemp(Integer colorTemp) {
        this.colorTemp = colorTemp;
    }

    public void setTintLevel(Integer tintLevel) {
        this.tintLevel = tintLevel;
    }

    public void setGammaLevel(Integer gammaLevel) {
        this.gammaLevel = gammaLevel;
    }

    public void setDenoiseLevel(Integer denoiseLevel) {
        this.denoiseLevel = denoiseLevel;
    }

    public void setExposureBias(Integer exposureBias) {
        this.exposureBias = exposureBias;
    }

    public void setLowLightLevel(Integer lowLightLevel) {
        this.lowLightLevel = lowLightLevel;
    }

    public void setHighLightLevel(Integer highLightLevel) {
        this.highLightLevel = highLightLevel;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setBlueGain(Integer blueGain) {
        this.blueGain = blueGain;
    }

    public void setGreenGain(Integer greenGain) {
        this.greenGain = greenGain;
    }

    public void setShadowLevel(Integer shadowLevel) {
        this.shadowLevel = shadowLevel;
    }

    public void setRedGain(Integer redGain) {
        this.redGain = redGain;
    }

    public void setRotation(Integer rotation) {
        this.rotation = rotation;
    }

    public void setHueLevel(Integer hueLevel) {
        this.hueLevel = hueLevel;
    }

    public void setWhiteBalanceGain(Integer whiteBalanceGain) {
        this.whiteBalanceGain = whiteBalanceGain;
    }

    public ParamGroup getParamGroup() {
        return paramGroup;
    }

    public void setContrastLevel(Integer contrastLevel) {
        this.contrastLevel = contrastLevel;
    }

    public Integer getZoomLevel() {
        return zoomLevel;
    }

    public void setGainLevel(Integer gainLevel) {
        this.gainLevel = gainLevel;
    }

    public Integer getColorTemp() {
        return colorTemp;
    }

    public void setSaturationLevel(Integer saturationLevel) {
        this.saturationLevel = saturationLevel;
    }

    public Integer getTintLevel() {
        return tintLevel;
    }

    public void setBrightnessLevel(Integer brightnessLevel) {
        this.brightnessLevel = brightnessLevel;
    }

    public Integer getGammaLevel() {
        return gammaLevel;
    }

    public void setFocusLevel(Integer focusLevel) {
        this.focusLevel = focusLevel;
    }

    public Integer getDenoiseLevel() {
        return denoiseLevel;
    }

    /**
     * Stores the map itself; later changes to it show through getFlagMap.
     */
    public void setFlagMap(Map<Integer, Boolean> flagMap) {
        this.flagMap = flagMap;
    }

    public Integer getExposureBias() {
        return exposureBias;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Integer getLowLightLevel() {
        return lowLightLevel;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getHighLightLevel() {
        return highLightLevel;
    }

    public void setSensorWidth(Integer sensorWidth) {
        this.sensorWidth = sensorWidth;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Boxed Long, null until setTimestamp runs.
     */
    public Long getTimestamp() {
        return timestamp;
    }

    public void setChannelCurves(Map<Integer, LevelParams> channelCurves) {
        this.channelCurves = channelCurves;
    }

    public Integer getBlueGain() {
        return blueGain;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public Integer getGreenGain() {
        return greenGain;
    }

    public void setSharpnessLevel(Integer sharpnessLevel) {
        this.sharpnessLevel = sharpnessLevel;
    }

    public Integer getShadowLevel() {
        return shadowLevel;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Integer getRedGain() {
        return redGain;
    }

    public Integer getRotation() {
        return rotation;
    }

    public Integer getHueLevel() {
        return hueLevel;
    }

    public Integer getWhiteBalanceGain() {
        return whiteBalanceGain;
    }

    public Integer getContrastLevel() {
        return contrastLevel;
    }

    /**
     * gainLevel, brightnessLevel and sharpnessLevel have no default, so their getters return null
     * until set.
     */
    public Integer getGainLevel() {
        return gainLevel;
    }

    public Integer getSaturationLevel() {
        return saturationLevel;
    }

    public Integer getBrightnessLevel() {
        return brightnessLevel;
    }

    public Integer getFocusLevel() {
        return focusLevel;
    }

    public Map<Integer, Boolean> getFlagMap() {
        return flagMap;
    }

    public Integer getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
