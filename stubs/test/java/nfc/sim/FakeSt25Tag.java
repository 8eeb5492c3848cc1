package nfc.sim;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Test stand-in (not product code): an ST ISO15693 tag (UID E0 02 ...) with ST's custom commands
 * on top of FakeIso15693Tag's blocks, answered from its own registers and passwords:
 * <ul>
 * <li>0xA0 Read Configuration: [pointer] or [bank, address] → [00, value low byte first]; the
 * stored value's length is the register's width. A register the tag lacks → error 0x10.</li>
 * <li>0xB4 Get Random Number → [00, r0, r1].</li>
 * <li>0xB1 Write Password: [number, password XOR (r0 r1 r0 r1 ...)] → [00]; without a random
 * number first → error 0x0F.</li>
 * <li>0xAB Read Name → [00, name in UTF-8].</li>
 * </ul>
 */
public class FakeSt25Tag extends FakeIso15693Tag {

    public static final int ERR_UNKNOWN = 0x0F;

    /** Registers reached by pointer, value bytes low byte first. */
    public final Map<Integer, byte[]> registers = new HashMap<>();
    /** Registers reached by bank and address, keyed bank * 0x100 + address. */
    public final Map<Integer, byte[]> bankRegisters = new HashMap<>();
    /** Passwords by number, as written. */
    public final Map<Integer, byte[]> passwords = new HashMap<>();
    public String name = "";
    /** The random number the next Get Random Number gives. */
    public byte[] random = {0x5A, (byte) 0xC3};
    private boolean randomGiven;

    public FakeSt25Tag(byte[] uid, int blockCount) {
        super(uid, blockCount, 4);
    }

    @Override
    protected byte[] customCommand(int flags, int command, byte[] params) {
        switch (command) {
            case 0xA0: {
                byte[] value = params.length == 1 ? registers.get(params[0] & 0xFF)
                        : params.length == 2 ? bankRegisters.get((params[0] & 0xFF) << 8 | (params[1] & 0xFF))
                        : null;
                return value == null ? error(ERR_BLOCK_NOT_AVAILABLE) : ok(value);
            }
            case 0xB4:
                randomGiven = true;
                return ok(random);
            case 0xB1: {
                if (!randomGiven || params.length < 2) {
                    return error(ERR_UNKNOWN);
                }
                randomGiven = false;
                byte[] password = Arrays.copyOfRange(params, 1, params.length);
                for (int i = 0; i < password.length; i++) {
                    password[i] ^= random[i % 2];
                }
                passwords.put(params[0] & 0xFF, password);
                return ok();
            }
            case 0xAB:
                return ok(name.getBytes(StandardCharsets.UTF_8));
            default:
                return error(ERR_NOT_SUPPORTED);
        }
    }
}
