/*
 * Models the 8-bit read/write lock register whose lowest bit, once set, permanently blocks writes
 * to the configuration registers; the other seven bits are reserved.
 */
package renrivel;

import java.util.ArrayList;
import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

/**
 * Specific register for RENRIVEL class.
 */
public class LockConfiguration extends RegisterTag {

    public LockConfiguration(Iso15693Device reader, int address, String shortName, String description, Access access, DataWidth dataWidth) {
        super(reader, address, shortName, description, access, dataWidth);
        // Read as masks, 1 selects bit [0] and 254 (binary 11111110) selects bits [7:1], matching
        // the description given in create and covering the whole byte.
        setFields(new ArrayList<Field>() {{
            add(new Field("LOCK_CONFIGURATION", "Lock configuration register:\n" +
                             " 0 : Configuration registers can be written (after presenting the Configuration password)\n" +
                             " 1 : Configuration registers are permanently locked for write\n", 1));
            add(new Field("RFU", "RFU", 254));
        }});
    }

    public static LockConfiguration create(Iso15693Device reader, int address) {
        return new LockConfiguration(reader, address, "LockConfiguration",
                "Bit [0]    : Lock configuration\n" +
                "Bits [7:1] : RFU",
                Access.REGISTER_READ_WRITE,
                DataWidth.REGISTER_DATA_ON_8_BITS);
    }
}
