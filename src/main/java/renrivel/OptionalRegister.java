package renrivel;

import nfc.commands.Iso15693Device;
import nfc.core.ReaderException;
import nfc.type5.RegisterTag;

/**
 * Specific register for RENRIVEL class.
 * Register #5, which only some chips implement.
 */
public class OptionalRegister extends RegisterTag {

    public OptionalRegister(Iso15693Device reader, int address, String shortName, String description, Access access, DataWidth dataWidth) {
        super(reader, address, shortName, description, access, dataWidth);
    }

    public static OptionalRegister create(Iso15693Device reader) {
        return new OptionalRegister(reader, 5, "OptionalRegister",
                "Bits [7:0] : Optional register",
                Access.REGISTER_READ_ONLY,
                DataWidth.REGISTER_DATA_ON_8_BITS);
    }

    /**
     * Reads the register; a chip without it answers with an error, thrown here.
     */
    public void probe() throws ReaderException {
        readValue();
    }
}
