/*
 * Defines the system configuration register as an 8-bit read-write RegisterTag. The create method
 * fixes its address at 0x02 and its label, so a caller needs only the device that reaches the tag.
 */
package nfc.registers;

import nfc.commands.Iso15693Device;
import nfc.core.Register;
import nfc.type5.RegisterTag;

/**
 * System configuration register, at address 0x02 (its key in TagRegisters).
 */
public class SystemConfigRegister extends RegisterTag {

    public SystemConfigRegister(final Iso15693Device commands, final int address, final String label,
            final String desc, Register.Access access, Register.DataWidth dataWidth) {
        super(commands, address, label, desc, access, dataWidth);
    }

    /**
     * Each call builds a new register object, and nothing here keeps or reuses it.
     */
    public static SystemConfigRegister create(Iso15693Device commands) {
        return new SystemConfigRegister(commands, 0x02, "SYS_CFG", "System configuration",
                Register.Access.REGISTER_READ_WRITE, Register.DataWidth.REGISTER_DATA_ON_8_BITS);
    }
}
