package nfc.core;

/**
 * Byte helpers shared by the tag stack.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /** A copy of the array in reverse order (LSB-first to MSB-first and back). */
    public static byte[] reversed(byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = data[data.length - 1 - i];
        }
        return result;
    }

    public static int toUnsigned(byte b) {
        return b & 0xFF;
    }

    /** A block address as two bytes, most significant first: {hi, lo}. */
    public static byte[] toAddress(int address) {
        return new byte[]{(byte) ((address >> 8) & 0xFF), (byte) (address & 0xFF)};
    }

    /** A 16-bit value (e.g. a file id) as two bytes, most significant first. */
    public static byte[] toBytes(int value) {
        return toAddress(value);
    }

    /** value / divisor, rounded up. */
    public static int divideRoundUp(int value, int divisor) {
        return (value + divisor - 1) / divisor;
    }

    public static String toHex(int value) {
        return Integer.toHexString(value).toUpperCase();
    }

    public static String toHexString(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /** A tag id as Android gives it (LSB first) turned into the UID order (MSB first). */
    public static byte[] normalizeId(byte[] id) {
        return id == null ? null : reversed(id);
    }
}
