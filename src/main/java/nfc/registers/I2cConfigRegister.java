/*
 * Defines the I2C configuration register as an 8-bit read-write RegisterTag. The create method
 * fixes its address at 0x00 and its label, so a caller needs only the device that reaches the tag.
 */
package nfc.registers;

import nfc.commands.Iso15693Device;
import nfc.core.Register;
import nfc.type5.RegisterTag;

/**
 * I2C configuration register, at address 0x00 (its key in TagRegisters).
 */
public class I2cConfigRegister extends RegisterTag {

    public I2cConfigRegister(final Iso15693Device commands, final int address, final String label,
            final String desc, Register.Access access, Register.DataWidth dataWidth) {
        super(commands, address, label, desc, access, dataWidth);
    }

    /**
     * Each call builds a new register object, and nothing here keeps or reuses it.
     */
    public static I2cConfigRegister create(Iso15693Device commands) {
        return new I2cConfigRegister(commands, 0x00, "I2C_CFG", "I2C configuration",
                Register.Access.REGISTER_READ_WRITE, Register.DataWidth.REGISTER_DATA_ON_8_BITS);
    }
}
