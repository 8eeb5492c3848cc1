/*
 * Pairs an optional integer reading with its raw bytes; only same-package code can construct one.
 */
package app.nfc.util;

public class ParamValue {
    private Integer value;
    private byte[] data;

    ParamValue(Integer value, byte[] data) {
        this.value = value;
        this.data = data;
    }

    public Integer getValue() {
        return value;
    }

    public byte[] getData() {
        return data;
    }
}
