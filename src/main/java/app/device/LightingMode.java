/*
 * Defines three lighting modes, each with a code taken from shared defaults plus a local and an
 * English name. A mode can be looked up by code or by either name, and both lookups return null
 * when nothing matches.
 */
package app.device;

import app.settings.Defaults;

public enum LightingMode {
    
    DIM(Defaults.ZERO_OFFSET, "DIM", "DIM"),
    
    COLOR_TEMP(Defaults.UNIT_STEP, "色温", "Color Temperature"),
    
    BRIGHTNESS_COLOR_TEMP(Defaults.DOUBLE_STEP, "亮度和色温", "Brightness and Color Temperature"); // 两者都可以设置的模式
    
    private final Integer code; // 对应编码
    
    private final String localName; // 对应中文名称
    
    private final String englishName; // 对应英文名称
    
    LightingMode(Integer code, String localName, String englishName) {
        this.code = code;
        this.localName = localName;
        this.englishName = englishName;
    }
    
    public static LightingMode fromCode(Integer code) {
        for (LightingMode mode : LightingMode.values()) {
            // equals matches codes by value, so any boxed Integer holding the same number finds
            // the mode.
            if (mode.getCode().equals(code)) {
                return mode;
            }
        }
        return null;
    }
    
    /**
     * Exact, case-sensitive match against either name. DIM uses the same text for both, and a null
     * or unknown name returns null.
     */
    public static LightingMode fromName(String name) {
        for (LightingMode mode : LightingMode.values()) {
            // 不区分中英文
            if (mode.getLocalName().equals(name) || mode.getEnglishName().equals(name)) {
                return mode;
            }
        }
        return null;
    }
    
    public Integer getCode() {
        return this.code;
    }
    
    public String getLocalName() {
        return this.localName;
    }
    
    public String getEnglishName() {
        return this.englishName;
    }
    
}
