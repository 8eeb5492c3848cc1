/*
 * Describes the read-only 16-bit counter register; create fixes its address at 4, so unlike most
 * sibling factories it takes only the reader, and the tag files it under index 4.
 */
package renrivel;

import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

/**
 * Specific register for RENRIVEL class
 * Counter value.
 */
public class CounterValue extends RegisterTag {

    public CounterValue(Iso15693Device reader, int address, String shortName, String description, Access access, DataWidth dataWidth) {
        super(reader, address, shortName, description, access, dataWidth);
    }

    public static CounterValue create(Iso15693Device reader) {
        return new CounterValue(reader, 4, "CounterValue",
                "Bit [15:0] : Counter value",
                Access.REGISTER_READ_ONLY,
                DataWidth.REGISTER_DATA_ON_16_BITS);
    }
}
