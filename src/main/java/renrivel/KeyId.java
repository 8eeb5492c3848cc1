/*
 * Describes the read-only 8-bit key identifier register, with no field breakdown; create takes the
 * address, which the tag sets to 7.
 */
package renrivel;

import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

/**
 * Specific register for RENRIVEL class.
 * Key identifier.
 */
public class KeyId extends RegisterTag {

    public KeyId(Iso15693Device reader, int address, String shortName, String description, Access access, DataWidth dataWidth) {
        super(reader, address, shortName, description, access, dataWidth);
    }

    public static KeyId create(Iso15693Device reader, int address) {
        return new KeyId(reader, address, "KeyId",
                "Bits [7:0] : Key Id",
                Access.REGISTER_READ_ONLY,
                DataWidth.REGISTER_DATA_ON_8_BITS);
    }
}
