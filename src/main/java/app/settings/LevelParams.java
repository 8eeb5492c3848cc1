/*
 * Holds one level entry of four Integer values, stored by Integer key in the curve maps of
 * ProfileSettings and Settings; the no-arg constructor leaves the field defaults 255, 32, 6500 and
 * 0.
 */
package app.settings;

import java.io.Serializable;

public class LevelParams implements Serializable {

    private Integer inputLevel = Defaults.DEFAULT_FRAME_TYPE;
    private Integer bitDepth = Defaults.THIRTY_TWO;
    private Integer gamma = Defaults.DEFAULT_QUALITY;
    private Integer bias = 0;

    public LevelParams() {
    }

    /**
     * gamma is assigned without the range check in setGamma.
     */
    public LevelParams(Integer inputLevel, Integer gamma, int bitDepth) {
        this.inputLevel = inputLevel;
        this.gamma = gamma;
        this.bitDepth = bitDepth;
    }

    public Integer getInputLevel() {
        return inputLevel;
    }

    public Integer getGamma() {
        return gamma;
    }

    public Integer getBias() {
        return bias;
    }

    public void setInputLevel(Integer inputLevel) {
        this.inputLevel = inputLevel;
    }

    /**
     * Bounds are inclusive: 500 becomes 6500 while 10000 is kept; a null argument throws
     * NullPointerException at intValue.
     */
    public void setGamma(Integer gamma) {
        this.gamma = (gamma.intValue() < Defaults.TEMP_MIN.intValue() || gamma.intValue() > Defaults.TEMP_MAX.intValue()) ? Defaults.COLOR_TEMP_DAYLIGHT : gamma;
    }
}
