/*
 * Describes register 3, the GPO configuration, as one 8-bit read-write value with no named fields.
 * create fixes these settings, while the public constructor passes any others on to RegisterTag
 * unchanged.
 */
package renrivel;

import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

/**
 * Specific register for RENRIVEL class.
 * GPO configuration (register #3).
 */
public class GpoConfiguration extends RegisterTag {

    public GpoConfiguration(Iso15693Device reader, int address, String shortName, String description, Access access, DataWidth dataWidth) {
        super(reader, address, shortName, description, access, dataWidth);
    }

    public static GpoConfiguration create(Iso15693Device reader) {
        return new GpoConfiguration(reader, 3, "GpoConfiguration",
                "Bits [7:0] : GPO configuration",
                Access.REGISTER_READ_WRITE,
                DataWidth.REGISTER_DATA_ON_8_BITS);
    }
}
