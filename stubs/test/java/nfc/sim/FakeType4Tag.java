package nfc.sim;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test stand-in (not app code): a simulated NFC Forum Type 4 tag. It keeps ISO 7816-4 files in
 * memory (CC file E103 listing files 0001 and 0002, NDEF file E101: a 2-byte length, then
 * the message) and answers the APDUs the app sends: empty frame (application select), SELECT
 * 00 A4 00 0C, READ BINARY 00/A2 B0, UPDATE BINARY 00 D6, VERIFY xx 20, with ISO status words.
 */
public class FakeType4Tag implements FakeTags.Device {
    public static final int MAX_LE = 0x20, MAX_LC = 0x10;

    public final Map<Integer, byte[]> files = new LinkedHashMap<>();
    public byte[] password = new byte[16];
    private byte[] selected;

    public FakeType4Tag() {
        files.put(0xE103, new byte[]{0x00, 0x17, 0x20, 0x00, MAX_LE, 0x00, MAX_LC,
                0x04, 0x06, 0x00, 0x01, 0x01, 0x00, 0x00, 0x00,
                0x04, 0x06, 0x00, 0x02, 0x00, 0x40, 0x00, 0x00});
        files.put(0x0001, new byte[0x100]);
        files.put(0x0002, new byte[0x40]);
        byte[] ndef = new byte[2 + 0x12];
        ndef[1] = 0x12;
        ndef[8] = 0x02;
        files.put(0xE101, ndef);
    }

    public byte[] transceive(byte[] apdu) {
        if (apdu.length == 0)
            return sw(0x9000);
        if (apdu.length < 5)
            return sw(0x6700);
        int ins = apdu[1] & 0xFF, p = (apdu[2] & 0xFF) << 8 | (apdu[3] & 0xFF), lc = apdu[4] & 0xFF;
        boolean hasData = ins != 0xB0;
        if (hasData && apdu.length != 5 + lc)
            return sw(0x6700);
        byte[] data = Arrays.copyOfRange(apdu, 5, apdu.length);
        switch (ins) {
            case 0xA4:
                int id = (data[0] & 0xFF) << 8 | (data[1] & 0xFF);
                if (lc != 2 || !files.containsKey(id))
                    return sw(0x6A82);
                selected = files.get(id);
                return sw(0x9000);
            case 0xB0:
                if (apdu[0] != 0x00 && apdu[0] != (byte) 0xA2)
                    return sw(0x6E00);
                if (selected == null)
                    return sw(0x6986);
                if (lc > MAX_LE || p + lc > selected.length)
                    return sw(0x6700);
                byte[] out = Arrays.copyOfRange(selected, p, p + lc + 2);
                out[lc] = (byte) 0x90;
                out[lc + 1] = 0x00;
                return out;
            case 0xD6:
                if (selected == null)
                    return sw(0x6986);
                if (lc > MAX_LC || p + lc > selected.length)
                    return sw(0x6700);
                System.arraycopy(data, 0, selected, p, lc);
                return sw(0x9000);
            case 0x20:
                return Arrays.equals(data, password) ? sw(0x9000) : sw(0x6300);
            default:
                return sw(0x6D00);
        }
    }

    private static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }
}
