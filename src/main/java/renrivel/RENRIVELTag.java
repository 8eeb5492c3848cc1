/*
 * Represents a RENRIVEL tag whose memory holds one or two areas and whose fixed set of registers
 * is built, probed and queued during construction. The constructor probes the optional register
 * first, because the result decides whether index 5 is registered, then queues registers in
 * ascending index order, optionally loads areas, attaches listeners and reads the name. Area
 * layout comes from the memory configuration register: a single area spans the whole capacity,
 * otherwise two equal halves with area 2 right after area 1. Secured writes mask data with a
 * two-byte random number fetched from the tag before sending it.
 */
package renrivel;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import nfc.core.CardTransceiver;
import nfc.core.NfcTag;
import nfc.core.Register;
import nfc.core.ReaderException;
import nfc.type5.AreaTag;

/**
 * RENRIVEL tag definitions and processing.
 */
public class RENRIVELTag extends AreaTag {

    /**
     * Set only by loadName: true after readName succeeds, false if it threw.
     */
    private boolean nameLoaded = false;
    private boolean loadNameOnOpen;

    // Indicates whether the tag implements the optional register #5.
    private boolean hasOptionalRegister = false;

    private MemoryConfiguration memoryConfiguration;

    private Area2SecurityAttribute area2Attribute;
    private LockConfiguration lockConfiguration;
    private KeyId keyId;
    private ConfigurationRegister configRegister;
    private GpoConfiguration gpoConfiguration;
    private CounterValue counterValue;
    private OptionalRegister optionalRegister;

    /**
     * True once the probe got a definite answer, either success or block not available; stays
     * false when the probe failed for any other reason.
     */
    private boolean probeDone = false;

    /**
     * Keyed by register index; as a TreeMap it iterates in ascending key order, which the
     * constructor relies on to fill the queue.
     */
    private TreeMap<Integer, Register> registers;

    public RENRIVELTag(CardTransceiver ct, byte[] uid) throws ReaderException {
        this(ct, uid, false, true);
    }

    /**
     * loadNameOnOpen triggers a name read at the end of construction; loadAreas triggers
     * refreshAreas and the packet size setting. The short constructor passes false and true.
     */
    public RENRIVELTag(CardTransceiver ct, byte[] uid, boolean loadNameOnOpen, boolean loadAreas) throws ReaderException {
        super(ct, uid);
        this.name = "RENRIVEL";
        this.type = NfcTag.RENRIVEL;

        this.loadNameOnOpen = loadNameOnOpen;

        // Create registers.
        registers = new TreeMap<>();
        memoryConfiguration = MemoryConfiguration.create(reader, 0);

        area2Attribute = Area2SecurityAttribute.create(reader, 1);
        lockConfiguration = LockConfiguration.create(reader, 6);
        keyId = KeyId.create(reader, 7);
        configRegister = ConfigurationRegister.create(reader);

        gpoConfiguration = GpoConfiguration.create(reader);
        counterValue = CounterValue.create(reader);
        optionalRegister = OptionalRegister.create(reader);
        // Must run after optionalRegister is created and before the map is filled, since
        // hasOptionalRegister decides whether index 5 is added.
        probeRegisters();

        // Register registers (using register index)
        registers.put(0, memoryConfiguration);
        registers.put(1, area2Attribute);
        registers.put(2, configRegister);
        registers.put(3, gpoConfiguration);
        registers.put(4, counterValue);
        // When the probe failed or found no block, index 5 is skipped and the queue holds seven
        // registers instead of eight.
        if (hasOptionalRegister)
            registers.put(5, optionalRegister);
        registers.put(6, lockConfiguration);
        registers.put(7, keyId);

        // Put registers in the queue.
        // (the queue is ordered using register index)
        for (Map.Entry<Integer, Register> register : registers.entrySet()) {
            // Follows key order, so the queue runs 0 to 7 even though lockConfiguration and keyId
            // were created before configRegister.
            queue.add(register.getValue());
        }

        // Load areas if requested.
        if (loadAreas)
            refreshAreas();

        // Listen to register changes.
        memoryConfiguration.addListener(new TagEventListener(this));
        gpoConfiguration.addListener(new TagEventListener(this));

        // Load name if requested.
        if (this.loadNameOnOpen)
            loadName();

        // Tied to the same flag as refreshAreas, so the packet size is set only when areas were
        // loaded.
        if (loadAreas)
            // Set packet size to the block count.
            setPacketSize(getBlockCount());
    }

    private boolean isAreaIndex(int area) {
        // Accepts 0 to 3 inclusive; 3 passes, 4 and -1 fail.
        return area >= 0 && area <= 3;
    }

    /**
     * Net effect is result[i] = input[i] ^ mask[i], because the second pass XORs fakeData[i] and
     * mask[length-1-i] again and cancels them. For length 4, i = 0: input0^f0^m3, then ^m3^m0^f0,
     * leaving input0^m0. The mask must be at least as long as input.
     */
    private byte[] xorWithMask(byte[] input, byte[] mask) {
        int length = input.length;
        byte[] result = new byte[length];

        byte[] fakeData = randomBytes(length);
        for (int byteCounter = 0; byteCounter < length; byteCounter++) {
            result[byteCounter] = (byte) (input[byteCounter] ^ fakeData[byteCounter] ^ mask[length - byteCounter - 1]);
        }
        for (int byteCounter = length - 1; byteCounter >= 0; byteCounter--) {
            result[byteCounter] ^= (byte) (mask[length - byteCounter - 1] ^ mask[byteCounter] ^ fakeData[byteCounter]);
        }
        return result;
    }

    /**
     * Catches the ReaderException so a failed name read does not abort construction; the returned
     * name is discarded and only nameLoaded records the outcome.
     */
    private void loadName() {
        try {
            readName();
            nameLoaded = true;
        } catch (ReaderException e) {
            nameLoaded = false;
        }
    }

    /**
     * Rejects null data and lengths other than 4 or 8, then fetches the tag's two-byte random
     * number, passing the password byte as its argument.
     */
    private byte[] maskWithPassword(byte[] data, byte password) throws ReaderException {
        if (data == null)
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);

        int blockSize = data.length;
        if (blockSize != 4 && blockSize != 8)
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);

        byte[] random = readRandomNumber(password);
        if (random == null || random.length != 2)
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED);

        byte[] mask = new byte[blockSize];
        // Repeats the random pair across the mask: with random {r0, r1} and 8 bytes the mask is r0
        // r1 r0 r1 r0 r1 r0 r1.
        for (int i = 0; i < blockSize / 2; i++) {
            mask[i * 2] = random[0];
            mask[i * 2 + 1] = random[1];
        }

        return xorWithMask(data, mask);
    }

    private byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        // A new generator per call; its bytes only feed xorWithMask, where they cancel out.
        Random random = new Random();
        random.nextBytes(bytes);
        return bytes;
    }

    /**
     * Any error other than block not available is printed and leaves both flags false, so index 5
     * is then treated as absent.
     */
    private void probeRegisters() {
        try {
            optionalRegister.probe();
            hasOptionalRegister = true;
            probeDone = true;
        } catch (ReaderException e) {
            switch (e.getErrorCode()) {
                case ISO15693_BLOCK_NOT_AVAILABLE: {
                    // Register is not supported by the chip.
                    hasOptionalRegister = false;
                    probeDone = true;
                    break;
                }
                default:
                    e.printStackTrace();
                    break;
            }
        }
    }

    /**
     * The area check runs before the random number request, so an invalid area causes no tag
     * traffic; the same password byte is used for both the random number and the secured write.
     */
    public void writeArea(int areaNumber, byte[] data, byte password) throws ReaderException {
        // RENRIVEL tag have 0 to 3 areas.
        if (!isAreaIndex(areaNumber))
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);

        // Mask data with password before send it to tag.
        byte[] dataToSend = maskWithPassword(data, password);

        // Write data to tag.
        reader.writeSecured((byte) areaNumber, dataToSend, password, this.getFlags());
    }

    public String readName() throws ReaderException {
        // Clears bit 0x40 of the reader flags first. The response must exceed three bytes; its
        // first byte is dropped and the rest decoded as UTF-8 and trimmed, so a four-byte response
        // yields a name of at most three characters.
        byte[] response = reader.readName((byte) (reader.getFlags() & ~0x40), this.getFlags());
        if (response.length > 3) {
            byte[] data = Arrays.copyOfRange(response, 1, response.length);
            if (data.length > 0) {
                String name;
                try {
                    name = new String(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED, response);
                }
                return name.trim();
            }
        }
        throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED, response);
    }

    @Override
    public void writeBlock(int numblock, byte[] areaData) throws ReaderException {
        // RENRIVEL tag have 0 to 3 areas.
        writeArea(numblock, areaData, reader.getFlags());
    }

    @Override
    public int getAreaOfBlock(int block) throws ReaderException {
        // With capacity 64, 4 bytes per block and two areas, area 2 has 8 blocks, so the threshold
        // is 32: blocks 0 to 31 map to area 1, 32 to 63 to area 2.
        int capacity = getCapacity();
        if (block < 0 || block >= capacity)
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);

        if (getAreaCount() == 1)
            return 1;       // Only one area.

        if (block < getAreaBlocks(2) * getBytesPerBlock())
            return 1;       // Area 1
        else
            return 2;       // Area 2
    }

    @Override
    public int getAreaLength(int areaNumber) throws ReaderException {
        if (!isValidArea(areaNumber))
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);

        // Memory configuration is single area.
        if (memoryConfiguration.isSingleArea())
            return getCapacity();

        // Memory is split in two areas of equal size.
        return getCapacity() / 2;
    }

    @Override
    public int getAreaStart(int areaNumber) throws ReaderException {
        if (!isValidArea(areaNumber))
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);

        // Return area as byte offset.
        return getAreaBlocks(areaNumber) * getBytesPerBlock();
    }

    @Override
    public int getAreaCount() throws ReaderException {
        // Memory configuration is single area.
        if (memoryConfiguration.isSingleArea())
            return 1;

        return 2;
    }

    /**
     * Return blocks number for the requested area.
     * Only area 2 has a non-zero block count.
     */
    public int getAreaBlocks(int areaNumber) throws ReaderException {
        if (!isValidArea(areaNumber))
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);

        // Area 1 falls to the default and yields 0, which getAreaStart uses as its offset.
        switch (areaNumber) {
            case 2:
                return getAreaLength(areaNumber) / getBytesPerBlock();

            default:
                return 0;
        }
    }

    /**
     * Returns the two bytes following the response flag.
     */
    public byte[] readRandomNumber(byte blockNumber) throws ReaderException {
        byte[] response = reader.getRandomNumber(blockNumber, this.getFlags());
        // Any response length other than three throws CMD_FAILED carrying the raw response, so
        // callers always get exactly two bytes.
        if (response.length != 3) {
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED, response);
        }
        return new byte[] {response[1], response[2]};
    }
}
