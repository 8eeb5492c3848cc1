/*
 * Defines the memory configuration register as an 8-bit read-write RegisterTag. The create method
 * fixes its address at 0x03 and its label, so a caller needs only the device that reaches the tag.
 */
package nfc.registers;

import nfc.commands.Iso15693Device;
import nfc.core.Register;
import nfc.type5.RegisterTag;

/**
 * Memory configuration register, at address 0x03 (its key in TagRegisters).
 */
public class MemoryConfigRegister extends RegisterTag {

    public MemoryConfigRegister(final Iso15693Device commands, final int address, final String label,
            final String desc, Register.Access access, Register.DataWidth dataWidth) {
        super(commands, address, label, desc, access, dataWidth);
    }

    /**
     * Each call builds a new register object, and nothing here keeps or reuses it.
     */
    public static MemoryConfigRegister create(Iso15693Device commands) {
        return new MemoryConfigRegister(commands, 0x03, "MEM_CFG", "Memory configuration",
                Register.Access.REGISTER_READ_WRITE, Register.DataWidth.REGISTER_DATA_ON_8_BITS);
    }
}
