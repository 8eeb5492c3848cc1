package nfc.registers;

import nfc.commands.Iso15693Device;
import nfc.core.Register;
import nfc.type5.RegisterTag;

/**
 * Interrupt configuration register 1 to 3. Each sits right after the pulse register of the same
 * index: address 0x03 + 2 * index (its key in TagRegisters).
 */
public class IntRegister extends RegisterTag {

    public IntRegister(final Iso15693Device commands, final int address, final String label,
            final String desc, Register.Access access, Register.DataWidth dataWidth) {
        super(commands, address, label, desc, access, dataWidth);
    }

    public static IntRegister create(Iso15693Device commands, int index) {
        return new IntRegister(commands, 0x03 + 2 * index, "IT_" + index,
                "Interrupt " + index + " configuration",
                Register.Access.REGISTER_READ_WRITE, Register.DataWidth.REGISTER_DATA_ON_8_BITS);
    }
}
