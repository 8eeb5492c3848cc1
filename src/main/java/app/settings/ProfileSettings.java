/*
 * Holds a profile's state as a mutable Serializable bean: numeric levels, start and end times,
 * mode numbers, an active flag, a ParamGroup and two Integer-keyed maps. Accessors store and
 * return values as given with no checks, so any validation falls to callers. Fields with
 * initializers start at the resolved Defaults values, while the name, code, variant, depth, gain,
 * bias, offset, scale, times and productId stay null until set, and unboxing such a null into an
 * int throws NullPointerException. With no serialVersionUID declared, Java derives one from the
 * class shape, so changing the field set stops older serialized forms from reading.
 */
package app.settings;

import java.io.Serializable;
import java.util.Map;
import java.util.HashMap;

public class ProfileSettings implements Serializable {

    /**
     * Null until a setter runs; the same holds for profileName through scaleLevel below.
     */
    private Integer depth;
    private String profileName;
    private Integer variant;
    private String profileCode;
    private Integer gainBoost;
    private Integer biasLevel;
    private Integer offsetLevel;
    private Integer scaleLevel;
    /**
     * Resolved starting values, in order: hueShift 0, lightLevel 255, midLevel 0, darkLevel 1,
     * softness 254, grain 254, edgeLevel 6500, redLevel 254.
     */
    private Integer hueShift = Defaults.DEFAULT_ZERO_OFFSET;
    private Integer lightLevel = Defaults.MAX_CHANNEL_VALUE;
    private Integer midLevel = Defaults.DEFAULT_SHIFT;
    private Integer darkLevel = Defaults.DEFAULT_BIAS;
    private Integer softness = Defaults.DEFAULT_LEVEL;
    private Integer grain = Defaults.DEFAULT_CONTRAST;
    private Integer edgeLevel = Defaults.COLOR_TEMP_DAYLIGHT;
    private Integer redLevel = Defaults.DEFAULT_GRAIN;
    /**
     * Continuing: greenLevel 6500, blueLevel 7, cyanLevel 0, magentaLevel 7, yellowLevel 0, warmth
     * 0, tint 6500, shadowTone 2700, highlightTone 1, vibrance 0.
     */
    private Integer greenLevel = Defaults.COLOR_TEMP_DAYLIGHT;
    private Integer blueLevel = Defaults.SCENE_SEVEN;
    private Integer cyanLevel = Defaults.DEFAULT_CURVE;
    private Integer magentaLevel = Defaults.DEFAULT_FLASH;
    private Integer yellowLevel = Defaults.DEFAULT_HIGH;
    private Integer warmth = Defaults.DEFAULT_WHITE_POINT;
    private Integer tint = Defaults.DEFAULT_TEMPERATURE;
    private Integer shadowTone = Defaults.COLOR_TEMP_TUNGSTEN;
    private Integer highlightTone = Defaults.DEFAULT_TINT;
    private Integer vibrance = Defaults.DEFAULT_BLUE;
    private Long endTime;
    /**
     * Starts empty rather than null, so getCurveMap can be read without a null check unless
     * setCurveMap was given null.
     */
    private Map<Integer, LevelParams> curveMap = new HashMap<>();
    /**
     * A fresh ParamGroup per profile, with id 0 and an empty entry list.
     */
    private ParamGroup paramGroup = new ParamGroup();
    /**
     * lensMode resolves to 0; the three mode fields after it use literal defaults.
     */
    private Integer lensMode = Defaults.DEFAULT_YELLOW;
    private Integer focusMode = 1;
    private Integer exposureMode = 0;
    private Integer flashMode = 0;
    private boolean active = false;
    private Long startTime;
    /**
     * The product id byte of a tag's header; null for projects made in the app.
     */
    private Integer productId;
    /**
     * Starts empty, like curveMap.
     */
    private Map<Integer, Boolean> toggleMap = new HashMap<>();

    public Integer getDepth() {
        return depth;
    }

    public String getProfileName() {
        return profileName;
    }

    public Integer getVariant() {
        return variant;
    }

    public String getProfileCode() {
        return profileCode;
    }

    /**
     * Returns the stored map itself, so puts by the caller change this profile.
     */
    public Map<Integer, LevelParams> getCurveMap() {
        return curveMap;
    }

    public Integer getFlashMode() {
        return flashMode;
    }

    public Integer getScaleLevel() {
        return scaleLevel;
    }

    public Integer getMagentaLevel() {
        return magentaLevel;
    }

    public Integer getFocusMode() {
        return focusMode;
    }

    /**
     * active is a primitive boolean, so it reads false until set, never null.
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Stores the given group without copying; later edits to it show through getParamGroup.
     */
    public void setParamGroup(ParamGroup paramGroup) {
        this.paramGroup = paramGroup;
    }

    public void setTint(Integer tint) {
        this.tint = tint;
    }

    public void setShadowTone(Integer shadowTone) {
        this.shadowTone = shadowTone;
    }

    public void setHighlightTone(Integer highlightTone) {
        this.highlightTone = highlightTone;
    }

    public void setLightLevel(Integer lightLevel) {
        this.lightLevel = lightLevel;
    }

    public void setMidLevel(Integer midLevel) {
        this.midLevel = midLevel;
    }

    public void setHueShift(Integer hueShift) {
        this.hueShift = hueShift;
    }

    public void setRedLevel(Integer redLevel) {
        this.redLevel = redLevel;
    }

    public void setGreenLevel(Integer greenLevel) {
        this.greenLevel = greenLevel;
    }

    public void setExposureMode(Integer exposureMode) {
        this.exposureMode = exposureMode;
    }

    /**
     * Stored as given; endTime and startTime both start null.
     */
    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setYellowLevel(Integer yellowLevel) {
        this.yellowLevel = yellowLevel;
    }

    public void setWarmth(Integer warmth) {
        this.warmth = warmth;
    }

    public void setBlueLevel(Integer blueLevel) {
        this.blueLevel = blueLevel;
    }

    public void setCyanLevel(Integer cyanLevel) {
        this.cyanLevel = cyanLevel;
    }

    public ParamGroup getParamGroup() {
        return paramGroup;
    }

    public void setVibrance(Integer vibrance) {
        this.vibrance = vibrance;
    }

    public Integer getTint() {
        return tint;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Integer getShadowTone() {
        return shadowTone;
    }

    public void setGrain(Integer grain) {
        this.grain = grain;
    }

    public Integer getHighlightTone() {
        return highlightTone;
    }

    public void setEdgeLevel(Integer edgeLevel) {
        this.edgeLevel = edgeLevel;
    }

    public Integer getLightLevel() {
        return lightLevel;
    }

    public void setSoftness(Integer softness) {
        this.softness = softness;
    }

    public Integer getMidLevel() {
        return midLevel;
    }

    public void setGainBoost(Integer gainBoost) {
        this.gainBoost = gainBoost;
    }

    public Integer getHueShift() {
        return hueShift;
    }

    public void setBiasLevel(Integer biasLevel) {
        this.biasLevel = biasLevel;
    }

    public Integer getRedLevel() {
        return redLevel;
    }

    public void setDarkLevel(Integer darkLevel) {
        this.darkLevel = darkLevel;
    }

    public Integer getGreenLevel() {
        return greenLevel;
    }

    public void setOffsetLevel(Integer offsetLevel) {
        this.offsetLevel = offsetLevel;
    }

    public Integer getExposureMode() {
        return exposureMode;
    }

    public void setLensMode(Integer lensMode) {
        this.lensMode = lensMode;
    }

    public Long getEndTime() {
        return endTime;
    }

    /**
     * Stores the given map itself; passing null makes getToggleMap return null.
     */
    public void setToggleMap(Map<Integer, Boolean> toggleMap) {
        this.toggleMap = toggleMap;
    }

    public Integer getYellowLevel() {
        return yellowLevel;
    }

    public void setDepth(Integer depth) {
        this.depth = depth;
    }

    public Integer getWarmth() {
        return warmth;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public Integer getBlueLevel() {
        return blueLevel;
    }

    public void setVariant(Integer variant) {
        this.variant = variant;
    }

    public Integer getCyanLevel() {
        return cyanLevel;
    }

    public void setProfileCode(String profileCode) {
        this.profileCode = profileCode;
    }

    public Integer getVibrance() {
        return vibrance;
    }

    /**
     * Stores the given map itself, replacing the initial empty HashMap; a null argument makes
     * getCurveMap return null.
     */
    public void setCurveMap(Map<Integer, LevelParams> curveMap) {
        this.curveMap = curveMap;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setFlashMode(Integer flashMode) {
        this.flashMode = flashMode;
    }

    public Integer getGrain() {
        return grain;
    }

    public void setScaleLevel(Integer scaleLevel) {
        this.scaleLevel = scaleLevel;
    }

    public Integer getEdgeLevel() {
        return edgeLevel;
    }

    public void setMagentaLevel(Integer magentaLevel) {
        this.magentaLevel = magentaLevel;
    }

    public Integer getSoftness() {
        return softness;
    }

    public void setFocusMode(Integer focusMode) {
        this.focusMode = focusMode;
    }

    public Integer getGainBoost() {
        return gainBoost;
    }

    public Integer getBiasLevel() {
        return biasLevel;
    }

    public Integer getDarkLevel() {
        return darkLevel;
    }

    public Integer getOffsetLevel() {
        return offsetLevel;
    }

    public Integer getLensMode() {
        return lensMode;
    }

    public Map<Integer, Boolean> getToggleMap() {
        return toggleMap;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }
}
