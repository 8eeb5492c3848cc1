/*
 * Models the 8-bit read/write register that holds area 2 access rights as a two-bit rights field
 * plus a reserved remainder; the caller supplies the reader and address.
 */
package renrivel;

import java.util.ArrayList;
import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

/**
 * Specific register for RENRIVEL class.
 * Area 2 security attribute.
 */
public class Area2SecurityAttribute extends RegisterTag {

    public Area2SecurityAttribute(Iso15693Device reader, int address, String shortName, String description, Access access, DataWidth dataWidth) {
        super(reader, address, shortName, description, access, dataWidth);
        setFields(new ArrayList<Field>() {{
            // Read as masks, 3 (binary 00000011) selects bits [1:0] and 252 (binary 11111100)
            // selects bits [7:2], matching the layout given in create and covering all eight bits
            // without overlap.
            add(new Field("RW_PROTECTION_A2", "Area 2 access rights:\n" +
                             "00 : Read and Write always allowed\n" +
                             "01 : Read allowed, Write is password-protected\n" +
                             "10 : Read and Write are password-protected\n" +
                             "11 : Read password-protected, Write forbidden\n", 3));
            add(new Field("RFU", "RFU", 252));
        }});
    }

    public static Area2SecurityAttribute create(Iso15693Device reader, int address) {
        return new Area2SecurityAttribute(reader, address, "Area2SecurityAttribute",
                "Bits [1:0] : Area 2 access rights\n" +
                "Bits [7:2] : RFU",
                Access.REGISTER_READ_WRITE,
                DataWidth.REGISTER_DATA_ON_8_BITS);
    }
}
