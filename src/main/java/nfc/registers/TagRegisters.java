/*
 * Builds the register set for a tag. initRegisters creates each register bound to the given
 * Iso15693Device, stores it in a field (several fields are inherited from RegisterBank) and keys
 * it by integer in registerMap. It then copies the map's values into registerGroup, so the map
 * must be filled before that loop runs.
 */
package nfc.registers;

import java.util.Map;

import nfc.commands.Iso15693Device;
import nfc.core.CardTransceiver;
import nfc.core.ReaderException;
import nfc.core.Register;

/**
 * The Class TagRegisters.
 */
public class TagRegisters extends RegisterBank {


    /**
     * The i2c config.
     */
    protected I2cConfigRegister i2cConfig;

    /**
     * The gpo register.
     */
    protected GpoRegister gpoRegister;

    /**
     * The rf config.
     */
    private RfConfigRegister rfConfig;
    /**
     * Instantiates a new tag registers.
     *
     * @param tag      the tag
     * @param uid      the tag's UID
     * @throws nfc.core.ReaderException the reader exception
     */
    public TagRegisters(final CardTransceiver tag, final byte[] uid)
            throws ReaderException {

        super(tag, uid, true);
    }

    @Override
    protected void initRegisters(Iso15693Device commands) {
        i2cConfig = I2cConfigRegister.create(commands);

        gpoRegister = GpoRegister.create(commands);

        systemConfig = SystemConfigRegister.create(commands);

        memoryConfig = MemoryConfigRegister.create(commands);

        // Each of the three interrupt registers gets an empty anonymous Listener. That body
        // compiles only because Register.Listener leaves nothing abstract to implement.
        intRegister1 = IntRegister.create(commands, 0x01);
        intRegister1.addListener(new Register.Listener() {
        });

        intRegister2 = IntRegister.create(commands, 0x02);
        intRegister2.addListener(new Register.Listener() {
        });

        intRegister3 = IntRegister.create(commands, 0x03);
        intRegister3.addListener(new Register.Listener() {
        });


        // Pulse and interrupt registers are made from one factory each, told apart by a 1-based
        // index: four pulse registers and three interrupt registers.
        pulseRegister1 = PulseRegister.create(commands, 0x01);
        pulseRegister2 = PulseRegister.create(commands, 0x02);
        pulseRegister3 = PulseRegister.create(commands, 0x03);
        pulseRegister4 = PulseRegister.create(commands, 0x04);

        rfConfig = RfConfigRegister.create(commands);

        busConfig = BusConfigRegister.create(commands);


        // Keys run 0 to 10, then 13 and 15. Keys 11, 12 and 14 get no entry, and each pulse
        // register sits just before its matching interrupt register.
        registerMap.put(0, i2cConfig);
        registerMap.put(1, gpoRegister);
        registerMap.put(2, systemConfig);
        registerMap.put(3, memoryConfig);
        registerMap.put(4, pulseRegister1);
        registerMap.put(5, intRegister1);
        registerMap.put(6, pulseRegister2);
        registerMap.put(7, intRegister2);
        registerMap.put(8, pulseRegister3);
        registerMap.put(9, intRegister3);
        registerMap.put(10, pulseRegister4);
        registerMap.put(13, rfConfig);
        registerMap.put(15, busConfig);

        // registerGroup receives registers in registerMap's iteration order, which follows the map
        // type RegisterBank declares rather than the order of the put calls.
        for (Map.Entry<Integer, Register> entry : registerMap.entrySet()) {
            registerGroup.add(entry.getValue());
        }
    }
}
