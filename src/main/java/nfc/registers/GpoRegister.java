package nfc.registers;

import java.util.ArrayList;
import java.util.List;

import nfc.commands.Iso15693Device;
import nfc.core.Register;
import nfc.type5.RegisterTag;

/**
 * Register enabling or disabling interrupts on the GPO.
 */
public class GpoRegister extends RegisterTag {

    /**
     * Instantiates a new gPO register.
     *
     * @param commands  the commands
     * @param address   the address
     * @param label     the label
     * @param desc      the desc
     * @param access    the access
     * @param dataWidth the data width
     */
    public GpoRegister(final Iso15693Device commands, final int address, final String label,
            final String desc, Register.Access access, Register.DataWidth dataWidth) {
        super(commands, address, label, desc, access, dataWidth);

        List<Register.Field> f = new ArrayList<Register.Field>();
        // The field names come from GpoFeature.toString(), so renaming a constant renames the
        // field. The mask 0x01 covers bit 0.
        f.add(new Register.Field(GpoFeature.I2C_WRITE_EN.toString(),
                "0: Feature disabled\n"
                        + "1: A pulse is emitted on GPO at completion of valid I2C write operation in EEPROM\n",
                0x01));

        // The mask 0x02 covers bit 1 and does not overlap the other fields.
        f.add(new Register.Field(
                GpoFeature.I2C_RF_OFF_EN.toString(),
                "0: Feature disabled\n"
                        + "1: A pulse is emitted on GPO when I2C has successfully switched the RF OFF\n",
                0x02));

        // The mask is 0x07 << 2 = 0x1C, covering bits 2 to 4 for the 3-bit IT_TIME value. Bits 5
        // to 7 belong to no field.
        f.add(new Register.Field(
                GpoFeature.IT_TIME.toString(),
                "Pulse duration = 301us - IT_TIME x 37.65us +/- 2us\n"
                        + "000: Typical 301.18us duration\n"
                        + "001: Typical 263.53us duration\n"
                        + "010: Typical 225.88us duration\n"
                        + "011: Typical 188.24us duration\n"
                        + "100: Typical 150.59us duration\n"
                        + "101: Typical 112.94us duration\n"
                        + "110: Typical 75.25us duration\n"
                        + "111: Typical 37.65us duration\n",
                0x07 << 2
        ));

        // The field list replaces any fields set before, in the order added here.
        this.setFields(f);
    }

    /**
     * Creates the.
     *
     * @param commands the commands
     * @return the gpo register
     */
    public static GpoRegister create(Iso15693Device commands) {
        // This address matches key 1 under which TagRegisters places this register.
        final int ADDRESS = 0x01;
        final String LABEL = "GPO_2";
        final String DESCRIPTION = "Enable/disable ITs on GPO";
        final Register.Access ACCESS = Register.Access.REGISTER_READ_WRITE;
        final Register.DataWidth DATA_WIDTH = Register.DataWidth.REGISTER_DATA_ON_8_BITS;

        return new GpoRegister(commands, ADDRESS, LABEL, DESCRIPTION,
                ACCESS, DATA_WIDTH);
    }

    /**
     * The Enum GpoFeature.
     */
    public static enum GpoFeature {

        /**
         * I2C_WRITE_EN is a bit defining if A pulse is emitted on GPO at completion of valid
         * I2C write operation in EEPROM .<br>
         * 0b = Feature disabled
         * 1b = A pulse is emitted on GPO at completion of valid I2C write operation
         * in EEPROM
         */
        I2C_WRITE_EN,
        /**
         * I2C_RF_OFF_EN is a bit whose meaning if A pulse is emitted on GPO when I2C has successfully
         * switched the RF OFF.
         * 0b =  Feature disabled
         * 1b = A pulse is emitted on GPO when I2C has successfully switched the RF OFF
         */
        I2C_RF_OFF_EN,
        /**
         * IT_TIME is a bits whose meaning if Pulse duration = 301us - IT_TIME x 37.65us +/- 2us
         * 000b = Typical 301.18us duration
         * 001b = Typical 263.53us
         * 010b = Typical 225.88us
         * 011b = Typical 188.24us
         * 100b = Typical 150.59us
         * 101b = Typical 112.94us
         * 110b = Typical 75.25us
         * 111b = Typical 37.65us
         */
        IT_TIME;
    }
}
