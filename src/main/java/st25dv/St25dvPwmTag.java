/*
 * Models an NFC type 5 tag with six 8-bit configuration registers at addresses 0 to 5, whose user
 * memory forms either one area or two areas. The constructor builds the registers, queues them in
 * address order, refreshes the areas, listens to the system configuration register and sets the
 * packet size. Area lookups all depend on systemConfig.isLargeCapacity(): with large capacity
 * there is one 256-byte area, otherwise two 128-byte areas, with the second starting at block 32.
 * Area numbers start at 1, and addresses passed to getAreaOfBlock are byte offsets.
 */
package st25dv;

import nfc.core.CardTransceiver;
import nfc.core.ReaderException;
import nfc.core.Register;
import nfc.core.TagType;
import nfc.type5.AreaTag;
import renrivel.Area2SecurityAttribute;
import renrivel.KeyId;
import renrivel.LockConfiguration;
import renrivel.MemoryConfiguration;

import java.util.Map;
import java.util.TreeMap;

public abstract class St25dvPwmTag extends AreaTag {

    /**
     * Keyed by register address; the TreeMap's ascending key order decides the order in which the
     * registers are queued.
     */
    private TreeMap<Integer, Register> registerMap;
    private MemoryConfiguration systemConfig;
    private Area2SecurityAttribute userMemory;
    private PwmCtrlSecurityRegister pwmCtrlRegister;
    private PwmRFConfigRegister pwmRfConfigRegister;
    private LockConfiguration rfControlRegister;
    private KeyId statusRegister;
    /**
     * Starts as 2 and is set to 2 again in the constructor; subclasses overwrite it after calling
     * super.
     */
    protected int variant = 2;

    public St25dvPwmTag(CardTransceiver reader, byte[] uid) throws ReaderException {
        super(reader, uid);
        name = "ST25DV-PWM";
        type = TagType.TYPE_5;

        registerMap = new TreeMap<>();

        // Registers at addresses 0 to 5
        systemConfig = MemoryConfiguration.create(super.reader, 0);
        userMemory = Area2SecurityAttribute.create(super.reader, 1);
        pwmCtrlRegister = PwmCtrlSecurityRegister.create(super.reader, 2);
        pwmRfConfigRegister = PwmRFConfigRegister.create(super.reader, 3);
        rfControlRegister = LockConfiguration.create(super.reader, 4);
        statusRegister = KeyId.create(super.reader, 5);

        registerMap.put(0, systemConfig);
        registerMap.put(1, userMemory);
        registerMap.put(2, pwmCtrlRegister);
        registerMap.put(3, pwmRfConfigRegister);
        registerMap.put(4, rfControlRegister);
        registerMap.put(5, statusRegister);

        // Add all registers to the tag's queue
        for (Map.Entry<Integer, Register> register : registerMap.entrySet()) {
            queue.add(register.getValue());
        }

        refreshAreas();
        systemConfig.addListener(new TagCallback(this));

        setPacketSize(getBlockCount());

        variant = 2;
    }

    /**
     * Accepts indices 0 to 3 inclusive; any other index, negative ones included, is rejected.
     */
    private boolean isValidIndex(int index) {
        return index >= 0 && index <= 0x03;
    }

    @Override
    public void writeBlock(int index, byte[] data) throws ReaderException {
        // Out-of-range indices fail with BAD_PARAMETER before any reader access; valid ones fit in
        // a byte for reader.write.
        if (!isValidIndex(index))
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);

        super.reader.write((byte) index, data);
    }

    /**
     * Returns the index of the area containing the address
     * @param address the address to test
     * @return the index of the area containing the address
     * @throws ReaderException on failure
     */
    @Override
    public int getAreaOfBlock(int address) throws ReaderException {
        // The argument is a byte address, checked against the total capacity: for example, -1 or
        // capacity itself fails with BAD_PARAMETER.
        int capacity = getCapacity();
        if (address < 0 || address >= capacity)
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        if (getAreaCount() == 1)
            return 1;
        // If getBytesPerBlock() returned 4, area 2 would start at byte 32 * 4 = 128, so address
        // 127 would map to area 1 and address 128 to area 2.
        if (address < getAreaFirstBlock(2) * getBytesPerBlock())
            return 1;
        else
            return 2;
    }

    @Override
    public int getAreaLength(int area) throws ReaderException {
        if (!isValidArea(area))
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        // The length does not depend on which valid area is asked for: 0x100 (256 bytes) for the
        // single large-capacity area, otherwise 0x80 (128 bytes) for each of the two areas.
        if (systemConfig.isLargeCapacity())
            return 0x100;
        return 0x80;
    }

    @Override
    public int getAreaStart(int area) throws ReaderException {
        if (!isValidArea(area))
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        return getAreaFirstBlock(area) * getBytesPerBlock();
    }

    @Override
    public int getAreaCount() throws ReaderException {
        // Large capacity means a single area, so getAreaOfBlock then always returns 1.
        if (systemConfig.isLargeCapacity())
            return 1;
        return 2;
    }

    public int getAreaFirstBlock(int area) throws ReaderException {
        if (!isValidArea(area))
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        // Any valid area other than 2 starts at block 0.
        return area == 2 ? 32 : 0;
    }

}
