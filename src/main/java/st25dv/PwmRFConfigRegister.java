/*
 * Describes an 8-bit read-write register that sets the output drive strength of two PWM outputs
 * and how they behave while RF is active, with a reserved top bit. The constructor splits the byte
 * into four masked fields, and create supplies the fixed name, bit-layout description, access mode
 * and width, so callers pass only the device and address.
 */
package st25dv;

import nfc.core.Register;

import java.util.ArrayList;

import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

public class PwmRFConfigRegister extends RegisterTag {

    /**
     * Selects one of the two drive-trimming fields; each constant's default enum name is also the
     * name given to that field below.
     */
    public enum PwmDriveSelector {
        PWM1_DRIVE,
        PWM2_DRIVE
    }

    public PwmRFConfigRegister(final Iso15693Device device, final int address, final String name, final String description, final Register.Access access, final Register.DataWidth width) {
        super(device, address, name, description, access, width);
        // Masks are 0x03 (bits 1:0), 0x0C (bits 3:2), 0x70 (bits 6:4) and 0x80 (bit 7). They are
        // disjoint and cover the whole byte, so each bit maps to one field.
        setFields(new ArrayList<Register.Field>() {
            {
                add(new Field(PwmDriveSelector.PWM1_DRIVE.toString(),
                        "PWM1 output driver trimming:\n" +
                                "00 : Output at full power\n" +
                                "01 : Output at 75% power\n" +
                                "10 : Output at 50% power\n" +
                                "11 : Output at 25% power\n",
                        0x03));

                add(new Field(PwmDriveSelector.PWM2_DRIVE.toString(),
                        "PWM2 output driver trimming:\n" +
                                "00 : Output at full power\n" +
                                "01 : Output at 75% power\n" +
                                "10 : Output at 50% power\n" +
                                "11 : Output at 25% power\n",
                        0x0C));

                // Three-bit code in which x means "any value", so bit 6 alone selects high
                // impedance: for example, 0x40 and 0x70 both select it. With bit 6 clear, bit 5
                // selects 25% power, and otherwise bit 4 selects reduced frequency.
                add(new Field("DUALITY_MGT",
                        "PWM vs RF coexistence management:\n" +
                                "000 : PWM output unchanged\n" +
                                "0x1 : PWM outputs frequency is reduced\n" +
                                "01x : PWM outputs at 25% full power\n" +
                                "1xx : PWM outpus in high impedance\n",
                        0x70));

                add(new Field("RFU", "RFU", 0x80));
            }
        });
    }

    public static PwmRFConfigRegister create(Iso15693Device device, int address) {
        return new PwmRFConfigRegister(device, address, "PwmRFConfigRegister",
                "Bits [1:0] : PWM1 output driver trimming\n" +
                "Bits [3:2] : PWM2 output driver trimming\n" +
                "Bits [6:4] : PWM noise reduction during RF\n" +
                "Bit  [7]   : RFU",
                Register.Access.REGISTER_READ_WRITE, Register.DataWidth.REGISTER_DATA_ON_8_BITS);
    }
}
