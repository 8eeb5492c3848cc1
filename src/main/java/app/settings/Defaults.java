/*
 * Integer constants that give the field defaults of LevelParams, ProfileSettings, Settings,
 * ParamGroup and ValueTriplet. Most are aliases chained through earlier constants, so a value is
 * only known by following the chain back to a literal. Static fields are initialized in textual
 * order, and naming a later static field by its simple name in an initializer does not compile, so
 * an alias must stay below its source. The resolved values fall into byte-channel numbers (0, 1,
 * 254, 255), colour temperatures (1000 to 10000, with 6500 and 2700), percent 100, and small
 * counts.
 */
package app.settings;

import app.nfc.util.DaliParamLayout;

public final class Defaults {

    /**
     * 255 and 0 bound an unsigned byte value; many defaults below resolve to one of them.
     */
    public static final Integer MAX_CHANNEL_VALUE = 0xFF;
    public static final Integer MIN_CHANNEL_VALUE = 0x00;
    /**
     * 63, a mask covering the low six bits.
     */
    public static final Integer SIX_BIT_MASK = 0x3F;
    public static final Integer ZERO_OFFSET = MIN_CHANNEL_VALUE;
    public static final Integer UNIT_STEP = 0x01;
    public static final Integer DOUBLE_STEP = 0x02;
    public static final Integer DEFAULT_ZERO_OFFSET = ZERO_OFFSET;
    /**
     * Resolves to 0, not 1: it copies DEFAULT_ZERO_OFFSET, which copies ZERO_OFFSET and so
     * MIN_CHANNEL_VALUE.
     */
    public static final Integer DEFAULT_UNIT_OFFSET = DEFAULT_ZERO_OFFSET;
    public static final Integer DEFAULT_STEP = UNIT_STEP;
    public static final Integer DEFAULT_SHIFT = DEFAULT_UNIT_OFFSET;
    /**
     * DEFAULT_GAIN, DEFAULT_BIAS, DEFAULT_TINT, DEFAULT_SHARPNESS, DEFAULT_VIGNETTE, DEFAULT_BLACK
     * and DEFAULT_MAGENTA all resolve to 1 through DEFAULT_STEP.
     */
    public static final Integer DEFAULT_GAIN = DEFAULT_STEP;
    public static final Integer NEAR_MAX_CHANNEL = 0xFE;
    public static final Integer DEFAULT_BIAS = DEFAULT_GAIN;
    /**
     * 254 via NEAR_MAX_CHANNEL; DEFAULT_HUE, DEFAULT_CONTRAST, DEFAULT_GRAIN and DEFAULT_APERTURE
     * inherit it in turn.
     */
    public static final Integer DEFAULT_LEVEL = NEAR_MAX_CHANNEL;
    public static final Integer DEFAULT_RANGE = DEFAULT_SHIFT;
    public static final Integer DEFAULT_MAX_CHANNEL = MAX_CHANNEL_VALUE;
    public static final Integer DEFAULT_SATURATION = DEFAULT_MAX_CHANNEL;
    public static final Integer DEFAULT_HUE = DEFAULT_LEVEL;
    public static final Integer DEFAULT_CONTRAST = DEFAULT_HUE;
    /**
     * 6500 and 2700 in decimal.
     */
    public static final Integer COLOR_TEMP_DAYLIGHT = 0x1964;
    public static final Integer COLOR_TEMP_TUNGSTEN = 0x0A8C;
    public static final Integer DEFAULT_TEMPERATURE = COLOR_TEMP_DAYLIGHT;
    /**
     * 1000 and 10000, the inclusive range LevelParams.setGamma keeps; outside it setGamma falls
     * back to COLOR_TEMP_DAYLIGHT.
     */
    public static final Integer TEMP_MIN = 0x03E8;
    public static final Integer TEMP_MAX = 0x2710;
    public static final Integer PERCENT_SCALE = 0x64;
    public static final Integer DEFAULT_TINT = DEFAULT_BIAS;
    public static final Integer DEFAULT_SHARPNESS = DEFAULT_TINT;
    public static final Integer DEFAULT_NOISE = PERCENT_SCALE;
    public static final Integer DEFAULT_GRAIN = DEFAULT_CONTRAST;
    public static final Integer SCENE_SEVEN = 0x07;
    public static final Integer DEFAULT_VIGNETTE = DEFAULT_SHARPNESS;
    public static final Integer FIFTEEN = 0x0F;
    /**
     * DEFAULT_CURVE and every alias descending from it, through DEFAULT_LOW, DEFAULT_HIGH,
     * DEFAULT_SHADOW, DEFAULT_WHITE, DEFAULT_WHITE_POINT, DEFAULT_BLUE, DEFAULT_CYAN,
     * DEFAULT_YELLOW, DEFAULT_FOCUS, DEFAULT_ISO, DEFAULT_FILTER, DEFAULT_SIZE and
     * DEFAULT_ENTRY_SIZE, ends at 0.
     */
    public static final Integer DEFAULT_CURVE = DEFAULT_RANGE;
    public static final Integer DEFAULT_LOW = DEFAULT_CURVE;
    /**
     * 15, shared by DEFAULT_HIGHLIGHT.
     */
    public static final Integer DEFAULT_MID = FIFTEEN;
    public static final Integer DEFAULT_HIGH = DEFAULT_LOW;
    public static final Integer DEFAULT_SHADOW = DEFAULT_HIGH;
    public static final Integer DEFAULT_HIGHLIGHT = DEFAULT_MID;
    public static final Integer DEFAULT_WHITE = DEFAULT_SHADOW;
    public static final Integer DEFAULT_BLACK = DEFAULT_VIGNETTE;
    public static final Integer DEFAULT_GREEN_BOOST = DOUBLE_STEP;
    public static final Integer THREE = 0x03;
    public static final Integer FOUR = 0x04;
    public static final Integer DEFAULT_WHITE_POINT = DEFAULT_WHITE;
    public static final Integer DEFAULT_BLUE = DEFAULT_WHITE_POINT;
    public static final Integer DEFAULT_CYAN = DEFAULT_BLUE;
    /**
     * 255 through DEFAULT_SATURATION and DEFAULT_MAX_CHANNEL; DEFAULT_SHUTTER, DEFAULT_FRAME_TYPE
     * and DEFAULT_MODE follow it.
     */
    public static final Integer DEFAULT_EXPOSURE = DEFAULT_SATURATION;
    public static final Integer DEFAULT_MAGENTA = DEFAULT_BLACK;
    public static final Integer DEFAULT_YELLOW = DEFAULT_CYAN;
    public static final Integer DEFAULT_FLASH = SCENE_SEVEN;
    public static final Integer DEFAULT_FOCUS = DEFAULT_YELLOW;
    /**
     * 100 from PERCENT_SCALE via DEFAULT_NOISE; DEFAULT_ORIENTATION repeats it.
     */
    public static final Integer DEFAULT_ZOOM = DEFAULT_NOISE;
    public static final Integer DEFAULT_ISO = DEFAULT_FOCUS;
    public static final Integer DEFAULT_APERTURE = DEFAULT_GRAIN;
    public static final Integer DEFAULT_SHUTTER = DEFAULT_EXPOSURE;
    public static final Integer DEFAULT_FRAME_TYPE = DEFAULT_SHUTTER;
    /**
     * 6500 via DEFAULT_TEMPERATURE; DEFAULT_SCENE_COLOR_TEMP repeats it.
     */
    public static final Integer DEFAULT_QUALITY = DEFAULT_TEMPERATURE;
    public static final Integer THIRTY_TWO = 0x20;
    /**
     * The LevelParams defaults: a scene's bit depth is 32 and its colour temperature 6500.
     */
    public static final Integer LEVELS = THIRTY_TWO;
    public static final Integer DEFAULT_SCENE_COLOR_TEMP = DEFAULT_QUALITY;
    /**
     * 0, the extended fade multiplier's default, as DEFAULT_WHITE_POINT.
     */
    public static final Integer DEFAULT_ROTATION = DEFAULT_WHITE_POINT;
    /**
     * Read from DaliParamLayout while Defaults is initialized, so the first access to any constant
     * here also runs both getSize calls.
     */
    public static final Integer SCENE_COUNT = DaliParamLayout.SCENE_COUNT.getSize();
    public static final Integer CLO_PARAM_COUNT = DaliParamLayout.CLO_PARAM_COUNT.getSize();
    public static final Integer DEFAULT_ORIENTATION = DEFAULT_ZOOM;
    public static final Integer DEFAULT_MODE = DEFAULT_FRAME_TYPE;
    public static final Integer DEFAULT_FILTER = DEFAULT_ISO;
    public static final Integer DEFAULT_SIZE = DEFAULT_FILTER;
    public static final Integer DEFAULT_ENTRY_SIZE = DEFAULT_SIZE;
}
