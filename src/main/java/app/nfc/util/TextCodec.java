package app.nfc.util;

import java.nio.charset.Charset;

/**
 * Text and bit helpers for values read from or written to a configuration.
 */
public final class TextCodec {

    /**
     * Decodes a zero-padded text field, such as the 32-byte product name: the padding after the
     * last non-zero byte is dropped.
     */
    public static String decode(byte[] data, String charset) {
        int length = data.length;
        while (length > 0 && data[length - 1] == 0) {
            length--;
        }
        return new String(data, 0, length, Charset.forName(charset));
    }

    /**
     * A null value has no bit set.
     */
    public static boolean isBitSet(Integer value, int bit) {
        return value != null && ((value >> bit) & 1) == 1;
    }

    /**
     * Returns value with the bit set when state is 1 and cleared otherwise; null counts as 0.
     */
    public static Integer setBit(Integer value, int bit, int state) {
        int base = value == null ? 0 : value;
        return state == 1 ? base | (1 << bit) : base & ~(1 << bit);
    }
}
