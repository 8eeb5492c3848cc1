/*
 * Defines the pulse configuration registers as 8-bit read-write RegisterTags. Their addresses are
 * spaced two apart, with one register for each index.
 */
package nfc.registers;

import nfc.commands.Iso15693Device;
import nfc.core.Register;
import nfc.type5.RegisterTag;

/**
 * Pulse configuration register 1 to 4, at address 0x02 + 2 * index (its key in TagRegisters).
 */
public class PulseRegister extends RegisterTag {

    public PulseRegister(final Iso15693Device commands, final int address, final String label,
            final String desc, Register.Access access, Register.DataWidth dataWidth) {
        super(commands, address, label, desc, access, dataWidth);
    }

    /**
     * The address, label and description all come from the same index, which is used as given:
     * index 1 gives PULSE_1 at 0x04, and index 4 gives PULSE_4 at 0x0A.
     */
    public static PulseRegister create(Iso15693Device commands, int index) {
        return new PulseRegister(commands, 0x02 + 2 * index, "PULSE_" + index,
                "Pulse " + index + " configuration",
                Register.Access.REGISTER_READ_WRITE, Register.DataWidth.REGISTER_DATA_ON_8_BITS);
    }
}
