/*
 * Describes an 8-bit read-write register whose low two bits encode PWM control access rights and
 * whose upper six bits are reserved. The constructor splits the byte into named fields by mask,
 * and create fills in a fixed name, description, access mode and width, so callers supply only the
 * device and the register address.
 */
package st25dv;

import nfc.core.Register;

import java.util.ArrayList;

import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

public class PwmCtrlSecurityRegister extends RegisterTag {
    public PwmCtrlSecurityRegister(final Iso15693Device device, final int address, final String name, final String description, final Register.Access access, final Register.DataWidth width) {
        super(device, address, name, description, access, width);
        // The masks 0x03 (bits 1:0) and 0xFC (bits 7:2) do not overlap and together cover all
        // eight bits, so every bit of the register value belongs to exactly one field.
        setFields(new ArrayList<Register.Field>() {
            {
                add(new Field("PwmCtrlSecurityAttribute",
                        "Pwm Control access rights:\n" +
                                "00 : Read and Write always allowed\n" +
                                "01 : Read allowed, Write is password-protected\n" +
                                "10 : Read and Write are password-protected\n" +
                                "11 : Read password-protected, Write forbidden\n",
                        0x03));

                add(new Field("RFU", "RFU", 0xFC));
            }
        });
    }

    public static PwmCtrlSecurityRegister create(Iso15693Device device, int address) {
        return new PwmCtrlSecurityRegister(device, address, "PwmCtrlSecurityAttribute",
                "Bits [1:0] : PWM Control access rights\nBits [7:2] : RFU",
                Register.Access.REGISTER_READ_WRITE, Register.DataWidth.REGISTER_DATA_ON_8_BITS);
    }
}
