package app.device;

/**
 * Units of the extended fade time. The code is the unit's position in the unit picker, which is
 * what the settings store; a fade lasts multiplier × count, shown with the suffix.
 */
public enum TimeUnit {
    UNIT_1MS(0, "1ms", 1, "ms"),
    UNIT_100MS(1, "100ms", 100, "ms"),
    UNIT_1S(2, "1s", 1, "s"),
    UNIT_10S(3, "10s", 10, "s"),
    UNIT_1MIN(4, "1min", 1, "min");

    private final Integer code;
    private final String label;
    private final Integer multiplier;
    private final String suffix;

    TimeUnit(Integer code, String label, Integer multiplier, String suffix) {
        this.code = code;
        this.label = label;
        this.multiplier = multiplier;
        this.suffix = suffix;
    }

    /**
     * Returns null for a null or unknown code.
     */
    public static TimeUnit fromCode(Integer code) {
        for (TimeUnit unit : TimeUnit.values()) {
            if (unit.code.equals(code)) {
                return unit;
            }
        }
        return null;
    }

    public String getLabel() {
        return label;
    }

    public Integer getMultiplier() {
        return multiplier;
    }

    public String getSuffix() {
        return suffix;
    }
}
