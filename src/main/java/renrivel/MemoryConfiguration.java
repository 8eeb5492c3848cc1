/*
 * Describes an 8-bit read-write memory configuration register at an address the caller chooses,
 * split into named fields that isSingleArea and isLargeCapacity read through RegisterTag's
 * getField. The fields are set in the constructor, so every instance has them, including those
 * built without create.
 */
package renrivel;

import java.util.ArrayList;
import nfc.commands.Iso15693Device;
import nfc.core.ReaderException;
import nfc.type5.RegisterTag;

/**
 * Specific register for RENRIVEL class.
 * Memory configuration: how the user memory is split into areas.
 */
public class MemoryConfiguration extends RegisterTag {

    public MemoryConfiguration(Iso15693Device reader, int address, String shortName, String description, Access access, DataWidth dataWidth) {
        super(reader, address, shortName, description, access, dataWidth);
        // Fields are registered by name, and the getters look them up by those same strings. The
        // third argument lines up with the bit description in create: 1 is bit 0, 2 is bit 1 and
        // 252 (0xFC) is bits 7:2.
        setFields(new ArrayList<Field>() {{
            add(new Field("SINGLE_AREA", "Memory areas:\n" +
                          " 0 : Memory is split in two areas\n" +
                          " 1 : Memory is a single area\n", 1));
            add(new Field("LARGE_CAPACITY", "Area size:\n" +
                          " 0 : 0x80 bytes per area\n" +
                          " 1 : 0x100 bytes in a single area\n", 2));
            add(new Field("RFU", "RFU", 252));
        }});
    }

    public static MemoryConfiguration create(Iso15693Device reader, int address) {
        return new MemoryConfiguration(reader, address, "MemoryConfiguration",
                "Bit [0]    : Single area\n" +
                "Bit [1]    : Large capacity\n" +
                "Bits [7:2] : RFU",
                Access.REGISTER_READ_WRITE,
                DataWidth.REGISTER_DATA_ON_8_BITS);
    }

    /**
     * True only when the field's value is exactly 1; a failed read reaches the caller as
     * ReaderException.
     */
    public boolean isSingleArea() throws ReaderException {
        return getField("SINGLE_AREA").getValue() == 1;
    }

    public boolean isLargeCapacity() throws ReaderException {
        return getField("LARGE_CAPACITY").getValue() == 1;
    }
}
