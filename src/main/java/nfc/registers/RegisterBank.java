package nfc.registers;

import java.util.Map;
import java.util.TreeMap;

import nfc.commands.Iso15693Device;
import nfc.core.CardTransceiver;
import nfc.core.OperationQueue;
import nfc.core.ReaderException;
import nfc.core.Register;

/**
 * A set of registers of one tag, reached through one device. Subclasses create the registers
 * in initRegisters and index them in registerMap by address.
 */
public abstract class RegisterBank {

    protected SystemConfigRegister systemConfig;
    protected MemoryConfigRegister memoryConfig;
    protected IntRegister intRegister1;
    protected IntRegister intRegister2;
    protected IntRegister intRegister3;
    protected PulseRegister pulseRegister1;
    protected PulseRegister pulseRegister2;
    protected PulseRegister pulseRegister3;
    protected PulseRegister pulseRegister4;
    protected BusConfigRegister busConfig;

    /** The registers by address. */
    protected Map<Integer, Register> registerMap = new TreeMap<Integer, Register>();

    /** The registers in address order, flushed together. */
    protected OperationQueue registerGroup = new OperationQueue();

    /**
     * When refreshValues is false, no registers are created (as in St25tvcTag).
     */
    public RegisterBank(final CardTransceiver tag, final byte[] uid, boolean refreshValues)
            throws ReaderException {
        if (refreshValues) {
            initRegisters(new Iso15693Device(tag, uid));
        }
    }

    protected abstract void initRegisters(Iso15693Device commands);
}
