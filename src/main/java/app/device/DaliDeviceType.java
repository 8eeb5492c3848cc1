/*
 * Lists five device types, each pairing an integer code with a display label. Static checks sort a
 * raw code into groups (0-10V, DT8 CCT, D4i, DT6) by comparing it to the constants' codes, and
 * fromCode maps a code back to its constant.
 */
package app.device;

import java.util.Objects;

public enum DaliDeviceType {
    DALI_DT6_Dim(16, "DALI DT6 Dim"),
    DALI_D4i_DT6_Dim(17, "DALI D4i DT6 Dim"),
    DALI_DT8_CCT(18, "DALI DT8 CCT"),
    DALI_D4i_DT8_CCT(19, "DALI D4i DT8 CCT"),
    DALI_0_V10_Dim(32, "0-10V Dim");
    
    private final int code;
    
    private final String label;
    
    
    DaliDeviceType(int code, String label) {
        this.code = code;
        this.label = label;
    }
    
    /**
     * Linear scan over values(). An unknown code such as 20 returns null, so callers must check
     * the result.
     */
    public static DaliDeviceType fromCode(int code) {
        for (DaliDeviceType type : DaliDeviceType.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return null;
    }
    
    public static boolean isZeroToTenVoltCode(int code) {
        return DALI_0_V10_Dim.getCode() == code;
    }
    
    /**
     * A null type is reported as not 0-10V rather than throwing.
     */
    public static boolean isZeroToTenVolt(DaliDeviceType deviceType) {
        if (Objects.isNull(deviceType)) {
            return false;
        }
        return isZeroToTenVoltCode(deviceType.getCode());
    }
    
    public static boolean isCctDevice(int code) {
        return code == DALI_DT8_CCT.getCode() || code == DALI_D4i_DT8_CCT.getCode();
    }
    
    public static boolean isD4iDevice(int code) {
        return code == DALI_D4i_DT6_Dim.getCode() || code == DALI_D4i_DT8_CCT.getCode();
    }
    
    public static boolean isDt6Device(int code) {
        return code == DALI_DT6_Dim.getCode() || code == DALI_D4i_DT6_Dim.getCode();
    }
    
    /**
     * Same test as isCctDevice: true only for codes 18 and 19.
     */
    public static boolean isCctDeviceCode(int daliType) {
        return DALI_DT8_CCT.getCode() == daliType || DALI_D4i_DT8_CCT.getCode() == daliType;
    }
    
    /**
     * Returns false when either side is null. Comparing intValue() avoids the reference comparison
     * that == would do on two Integer objects.
     */
    public static boolean isSameCode(Integer value, Integer currentCode) {
        if (value == null || currentCode == null) {
            return false;
        }
        return value.intValue() == currentCode.intValue();
    }
    
    public int getCode() {
        return code;
    }
    
    public String getLabel() {
        return label;
    }
}
