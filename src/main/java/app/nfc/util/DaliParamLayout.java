/*
 * Maps the byte regions of a parameter image. Each constant carries a byte offset and size, and
 * most offsets are chained as the previous entry's offset plus size, so a field's position depends
 * on every entry before it in its chain. A shared base-info header comes first, then one of three
 * alternative tails (DT6, DT8, 0-10V). All three tails start at the same offset, so they overlay
 * each other rather than follow one another.
 */
package app.nfc.util;

/**
 * 参数 结构
 */
public enum DaliParamLayout {
    /**
     * Constants with offset -1 are dimensions, not regions: their size is a count or unit width
     * used by other entries, for example block size 4 × block number 64 = 256 bytes.
     */
    BLOCK_SIZE("块大小", -1, 4),
    BLOCK_NUMBER("块数量", -1, 64),
    SCENE_COUNT("场景数量", -1, 16),
    CLO_PARAM_COUNT("CLO参数数量", -1, 8),
    ADDRESS_SIZE("地址大小", -1, 4),
    /**
     * The base header runs from 0 to 56: identifier 0-4, product id 4-8, name 8-40, GTIN 40-48,
     * voltage 48-52, max current 52-56.
     */
    BASE_INFO_IDENTIFIER("标识ID", 0, 4),
    BASE_INFO_PRODUCT_ID("产品ID", BASE_INFO_IDENTIFIER.offset + BASE_INFO_IDENTIFIER.size, 4),
    BASE_INFO_PRODUCT_NAME("产品名称", BASE_INFO_PRODUCT_ID.offset + BASE_INFO_PRODUCT_ID.size, 32),
    BASE_INFO_GTIN("GTIN", BASE_INFO_PRODUCT_NAME.offset + BASE_INFO_PRODUCT_NAME.size, 8),
    BASE_INFO_OUTPUT_VOLTAGE("输出电压", BASE_INFO_GTIN.offset + BASE_INFO_GTIN.size, 4),
    BASE_INFO_MAX_ELECTRICITY("最大电流", BASE_INFO_OUTPUT_VOLTAGE.offset + BASE_INFO_OUTPUT_VOLTAGE.size, 4),
    /**
     * DT6
     */
    DT6_TARGET_ELECTRICITY("目标电流", BASE_INFO_MAX_ELECTRICITY.offset + BASE_INFO_MAX_ELECTRICITY.size, 4),
    /**
     * Each DT6 entry's offset is taken from the one directly above it, so inserting, removing or
     * resizing an entry shifts every later DT6 offset, and the referenced constant must be
     * declared earlier.
     */
    DT6_DALI_ADDRESS("DALI地址", DT6_TARGET_ELECTRICITY.offset + DT6_TARGET_ELECTRICITY.size, 4),
    DT6_DIMMING_CURVE("调光曲线", DT6_DALI_ADDRESS.offset + DT6_DALI_ADDRESS.size, 4),
    DT6_BRIGHTNESS_MIN("最小亮度", DT6_DIMMING_CURVE.offset + DT6_DIMMING_CURVE.size, 4),
    DT6_BRIGHTNESS_MAX("最大亮度", DT6_BRIGHTNESS_MIN.offset + DT6_BRIGHTNESS_MIN.size, 4),
    DT6_INIT_BRIGHTNESS("上电亮度", DT6_BRIGHTNESS_MAX.offset + DT6_BRIGHTNESS_MAX.size, 4),
    DT6_ERROR_BRIGHTNESS("系统故障亮度", DT6_INIT_BRIGHTNESS.offset + DT6_INIT_BRIGHTNESS.size, 4),
    DT6_GRADIENT_SPEED("渐变速率", DT6_ERROR_BRIGHTNESS.offset + DT6_ERROR_BRIGHTNESS.size, 4),
    DT6_GRADIENT_TIME("渐变时间", DT6_GRADIENT_SPEED.offset + DT6_GRADIENT_SPEED.size, 4),
    DT6_GRADIENT_EXT_TIME("扩展渐变时间", DT6_GRADIENT_TIME.offset + DT6_GRADIENT_TIME.size, 4),
    DT6_GRADIENT_EXT_UNIT("扩展渐变时间单位", DT6_GRADIENT_EXT_TIME.offset + DT6_GRADIENT_EXT_TIME.size, 4),
    DT6_GROUP("组地址", DT6_GRADIENT_EXT_UNIT.offset + DT6_GRADIENT_EXT_UNIT.size, 4),
    /**
     * The scene region is BLOCK_SIZE × SCENE_COUNT = 4 × 16 = 64 bytes, here from 104 to 168.
     */
    DT6_SCENE("场景信息", DT6_GROUP.offset + DT6_GROUP.size, BLOCK_SIZE.size * SCENE_COUNT.size),
    DT6_CLO_OPEN("CLO开关", DT6_SCENE.offset + DT6_SCENE.size, 4),
    /**
     * The CLO parameter region is 4 × 8 = 32 bytes, here from 172 to 204.
     */
    DT6_CLO_PARAM("CLO参数", DT6_CLO_OPEN.offset + DT6_CLO_OPEN.size, BLOCK_SIZE.size * CLO_PARAM_COUNT.size),
    DT6_DALI_PS("DALI PS供电开关", DT6_CLO_PARAM.offset + DT6_CLO_PARAM.size, 4),
    /**
     * The DT6 layout ends here at 208 + 4 = 212.
     */
    DT6_UPDATE_FLAG("更新标识", DT6_DALI_PS.offset + DT6_DALI_PS.size, 4),
    /**
     * DT8
     */
    DT8_TARGET_ELECTRICITY("目标电流", BASE_INFO_MAX_ELECTRICITY.offset + BASE_INFO_MAX_ELECTRICITY.size, 4),
    DT8_DALI_ADDRESS("DALI地址", DT8_TARGET_ELECTRICITY.offset + DT8_TARGET_ELECTRICITY.size, 4),
    DT8_DIMMING_CURVE("调光曲线", DT8_DALI_ADDRESS.offset + DT8_DALI_ADDRESS.size, 4),
    DT8_BRIGHTNESS_MIN("最小亮度", DT8_DIMMING_CURVE.offset + DT8_DIMMING_CURVE.size, 4),
    DT8_BRIGHTNESS_MAX("最大亮度", DT8_BRIGHTNESS_MIN.offset + DT8_BRIGHTNESS_MIN.size, 4),
    DT8_INIT_BRIGHTNESS_COLOR("上电亮度和色温", DT8_BRIGHTNESS_MAX.offset + DT8_BRIGHTNESS_MAX.size, 4),
    DT8_ERROR_BRIGHTNESS_COLOR("系统故障亮度和色温", DT8_INIT_BRIGHTNESS_COLOR.offset + DT8_INIT_BRIGHTNESS_COLOR.size, 4),
    /**
     * The colour range and step entries push every later DT8 offset 8 bytes past its DT6
     * counterpart, for example the scene starts at 112 instead of 104, so one layout's constants
     * cannot be used to read the other.
     */
    DT8_COLOR_RANGE("色温范围", DT8_ERROR_BRIGHTNESS_COLOR.offset + DT8_ERROR_BRIGHTNESS_COLOR.size, 4),
    DT8_COLOR_STEP("色温步进", DT8_COLOR_RANGE.offset + DT8_COLOR_RANGE.size, 4),
    DT8_GRADIENT_SPEED("渐变速率", DT8_COLOR_STEP.offset + DT8_COLOR_STEP.size, 4),
    DT8_GRADIENT_TIME("渐变时间", DT8_GRADIENT_SPEED.offset + DT8_GRADIENT_SPEED.size, 4),
    DT8_GRADIENT_EXT_TIME("扩展渐变时间", DT8_GRADIENT_TIME.offset + DT8_GRADIENT_TIME.size, 4),
    DT8_GRADIENT_EXT_UNIT("扩展渐变时间单位", DT8_GRADIENT_EXT_TIME.offset + DT8_GRADIENT_EXT_TIME.size, 4),
    DT8_GROUP("组地址", DT8_GRADIENT_EXT_UNIT.offset + DT8_GRADIENT_EXT_UNIT.size, 4),
    DT8_SCENE("场景信息", DT8_GROUP.offset + DT8_GROUP.size, BLOCK_SIZE.size * SCENE_COUNT.size),
    DT8_CLO_OPEN("CLO开关", DT8_SCENE.offset + DT8_SCENE.size, 4),
    DT8_CLO_PARAM("CLO参数", DT8_CLO_OPEN.offset + DT8_CLO_OPEN.size, BLOCK_SIZE.size * CLO_PARAM_COUNT.size),
    DT8_DALI_PS("DALI PS供电开关", DT8_CLO_PARAM.offset + DT8_CLO_PARAM.size, 4),
    /**
     * The DT8 layout ends at 216 + 4 = 220, the largest of the three and below the 256 bytes of 64
     * blocks of 4.
     */
    DT8_UPDATE_FLAG("更新标识", DT8_DALI_PS.offset + DT8_DALI_PS.size, 4),
    /**
     * 0-10V
     */
    D_10V_TARGET_ELECTRICITY("目标电流", BASE_INFO_MAX_ELECTRICITY.offset + BASE_INFO_MAX_ELECTRICITY.size, 4),
    /**
     * The 0-10V tail has no address, brightness, group or scene entries, so its CLO region starts
     * at 80 and its update flag sits at 112, ending at 116.
     */
    D_10V_DIMMING_MODE("调节模式", D_10V_TARGET_ELECTRICITY.offset + D_10V_TARGET_ELECTRICITY.size, 4),
    D_10V_DIMMING_CURVE("调光曲线", D_10V_DIMMING_MODE.offset + D_10V_DIMMING_MODE.size, 4),
    D_10V_GRADIENT_TIME("渐变时间", D_10V_DIMMING_CURVE.offset + D_10V_DIMMING_CURVE.size, 4),
    D_10V_TURNOFF_VOLTAGE("关灯电压", D_10V_GRADIENT_TIME.offset + D_10V_GRADIENT_TIME.size, 4),
    D_10V_CLO_OPEN("CLO开关", D_10V_TURNOFF_VOLTAGE.offset + D_10V_TURNOFF_VOLTAGE.size, 4),
    D_10V_CLO_PARAM("CLO参数", D_10V_CLO_OPEN.offset + D_10V_CLO_OPEN.size, BLOCK_SIZE.size * CLO_PARAM_COUNT.size),
    D_10V_UPDATE_FLAG("更新标识", D_10V_CLO_PARAM.offset + D_10V_CLO_PARAM.size, 4),

    ;
    /**
     * Fields are fixed at construction; only offset and size have getters.
     */
    private final String label;
    private final int offset;
    private final int size;

    DaliParamLayout(String label, int offset, int size) {
        this.label = label;
        this.offset = offset;
        this.size = size;
    }

    /**
     * Byte position from the start of the image; it is -1 for the dimension constants, which are
     * not regions.
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Length in bytes for regions, or a count (for example 16 scenes) for dimension constants.
     */
    public int getSize() {
        return size;
    }
}
