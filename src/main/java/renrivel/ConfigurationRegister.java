/*
 * Describes register 2 as one 8-bit read-write value with no named fields. create fixes its
 * address, name and description, while the public constructor passes any values it is given on to
 * RegisterTag.
 */
package renrivel;

import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

/**
 * Specific register for RENRIVEL class.
 * Configuration register (register #2).
 */
public class ConfigurationRegister extends RegisterTag {

    public ConfigurationRegister(Iso15693Device reader, int address, String shortName, String description, Access access, DataWidth dataWidth) {
        super(reader, address, shortName, description, access, dataWidth);
    }

    public static ConfigurationRegister create(Iso15693Device reader) {
        return new ConfigurationRegister(reader, 2, "ConfigurationRegister",
                "Bits [7:0] : Configuration",
                Access.REGISTER_READ_WRITE,
                DataWidth.REGISTER_DATA_ON_8_BITS);
    }
}
