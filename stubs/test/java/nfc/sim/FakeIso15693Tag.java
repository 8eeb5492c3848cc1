package nfc.sim;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test stand-in (not product code): an ISO15693 (NFC type 5) tag with its memory in blocks.
 * <p>
 * Request: [flags, command, (manufacturer code if command >= 0xA0), (parameter field for 0x3B),
 * (UID LSB first if flag 0x20), parameters]. Flags: 0x08 protocol extension (two-byte block
 * numbers in 0x20/0x21/0x23/0x24 and a two-byte memory size in 0x2B), 0x20 addressed (a frame for
 * another UID gets no answer).
 * Two-byte numbers are low byte first. Answers: [0x00, data] or the error frame [0x01, code].
 * <p>
 * Standard commands: 0x20/0x30 read single block, 0x21/0x31 write single block, 0x23/0x33 read
 * multiple blocks, 0x24/0x34 write multiple blocks, 0x2B get system info, 0x3B extended get
 * system info. Custom commands (0xA0 and above) go to {@link #customCommand}, which refuses them:
 * a subclass adds a manufacturer's commands by overriding it (or {@link #command} for more).
 */
public class FakeIso15693Tag implements FakeTags.Device {

    public static final int ERR_NOT_SUPPORTED = 0x01;
    public static final int ERR_NOT_RECOGNIZED = 0x02;
    public static final int ERR_BLOCK_NOT_AVAILABLE = 0x10;

    /** UID, most significant byte first (E0, manufacturer code, ...). */
    public final byte[] uid;
    public final int blockSize;
    public final int blockCount;
    /** The memory: blockCount * blockSize bytes. */
    public final byte[] memory;
    public byte dsfid = 0x00;
    public byte afi = 0x00;
    public byte icReference = 0x00;
    /** Info flag bits added to the extended system information answer, without fields of their own. */
    public int extraInfoFlags = 0x00;
    /** Every frame received, in order. */
    public final List<byte[]> frames = new ArrayList<>();

    public FakeIso15693Tag(byte[] uid, int blockCount, int blockSize) {
        if (uid.length != 8) {
            throw new IllegalArgumentException("UID must be 8 bytes");
        }
        this.uid = uid.clone();
        this.blockCount = blockCount;
        this.blockSize = blockSize;
        this.memory = new byte[blockCount * blockSize];
    }

    /** The id Android gives this tag: the UID least significant byte first. */
    public byte[] androidId() {
        byte[] id = new byte[8];
        for (int i = 0; i < 8; i++) {
            id[i] = uid[7 - i];
        }
        return id;
    }

    public byte manufacturerCode() {
        return uid[1];
    }

    @Override
    public synchronized byte[] transceive(byte[] frame) throws IOException {
        frames.add(frame.clone());
        if (frame.length < 2) {
            return error(ERR_NOT_RECOGNIZED);
        }
        int flags = frame[0] & 0xFF;
        int command = frame[1] & 0xFF;
        int index = 2;
        if (command >= 0xA0) {
            if (frame.length < 3 || frame[2] != manufacturerCode()) {
                throw new IOException("no answer: other manufacturer");
            }
            index++;
        }
        int parameterField = 0;
        if (command == 0x3B) {
            if (frame.length <= index) {
                return error(ERR_NOT_RECOGNIZED);
            }
            parameterField = frame[index++] & 0xFF;
        }
        if ((flags & 0x20) != 0) {
            if (frame.length < index + 8) {
                return error(ERR_NOT_RECOGNIZED);
            }
            if (!Arrays.equals(frame, index, index + 8, androidId(), 0, 8)) {
                throw new IOException("no answer: addressed to another tag");
            }
            index += 8;
        }
        byte[] params = Arrays.copyOfRange(frame, index, frame.length);
        if (command == 0x3B) {
            return extendedSystemInfo(parameterField);
        }
        return command(flags, command, params);
    }

    /**
     * Answers a command once the header (manufacturer code, UID) is taken off.
     */
    protected byte[] command(int flags, int command, byte[] params) throws IOException {
        boolean twoByte = (flags & 0x08) != 0;
        switch (command) {
            case 0x20:
                return readBlocks(params, twoByte ? 2 : 1, 0);
            case 0x30:
                return readBlocks(params, 2, 0);
            case 0x23:
                return readBlocks(params, twoByte ? 2 : 1, 1);
            case 0x33:
                return readBlocks(params, 2, 2);
            case 0x21:
                return writeBlocks(params, twoByte ? 2 : 1, 0);
            case 0x31:
                return writeBlocks(params, 2, 0);
            case 0x24:
                return writeBlocks(params, twoByte ? 2 : 1, 1);
            case 0x34:
                return writeBlocks(params, 2, 2);
            case 0x2B:
                return systemInfo(twoByte);
            default:
                if (command >= 0xA0) {
                    return customCommand(flags, command, params);
                }
                return error(ERR_NOT_SUPPORTED);
        }
    }

    /**
     * A manufacturer's custom command (the manufacturer code already checked and taken off).
     * This tag supports none.
     */
    protected byte[] customCommand(int flags, int command, byte[] params) throws IOException {
        return error(ERR_NOT_SUPPORTED);
    }

    public static byte[] ok(byte... data) {
        byte[] answer = new byte[data.length + 1];
        System.arraycopy(data, 0, answer, 1, data.length);
        return answer;
    }

    public static byte[] error(int code) {
        return new byte[]{0x01, (byte) code};
    }

    private static int number(byte[] params, int at, int size) {
        int value = params[at] & 0xFF;
        if (size == 2) {
            value |= (params[at + 1] & 0xFF) << 8;
        }
        return value;
    }

    /** countSize 0: one block; else the count (minus one) takes countSize bytes. */
    private byte[] readBlocks(byte[] params, int addressSize, int countSize) {
        if (params.length != addressSize + countSize) {
            return error(ERR_NOT_RECOGNIZED);
        }
        int first = number(params, 0, addressSize);
        int count = countSize == 0 ? 1 : number(params, addressSize, countSize) + 1;
        if (first + count > blockCount) {
            return error(ERR_BLOCK_NOT_AVAILABLE);
        }
        return ok(Arrays.copyOfRange(memory, first * blockSize, (first + count) * blockSize));
    }

    private byte[] writeBlocks(byte[] params, int addressSize, int countSize) {
        if (params.length < addressSize + countSize) {
            return error(ERR_NOT_RECOGNIZED);
        }
        int first = number(params, 0, addressSize);
        int count = countSize == 0 ? 1 : number(params, addressSize, countSize) + 1;
        int dataAt = addressSize + countSize;
        if (params.length - dataAt != count * blockSize) {
            return error(ERR_NOT_RECOGNIZED);
        }
        if (first + count > blockCount) {
            return error(ERR_BLOCK_NOT_AVAILABLE);
        }
        System.arraycopy(params, dataAt, memory, first * blockSize, count * blockSize);
        return ok();
    }

    /**
     * Get System Info: info flags, UID, DSFID, AFI, memory size (highest block, two bytes with the
     * protocol extension flag, else one byte; left out, info 0x0B, when one byte cannot hold it),
     * block size - 1, IC reference.
     */
    private byte[] systemInfo(boolean twoByte) {
        int maxBlock = blockCount - 1;
        boolean withSize = twoByte || maxBlock <= 0xFF;
        byte[] answer = new byte[16];
        answer[1] = (byte) (withSize ? 0x0F : 0x0B);
        System.arraycopy(androidId(), 0, answer, 2, 8);
        int at = 10;
        answer[at++] = dsfid;
        answer[at++] = afi;
        if (withSize) {
            answer[at++] = (byte) maxBlock;
            if (twoByte) {
                answer[at++] = (byte) (maxBlock >> 8);
            }
            answer[at++] = (byte) ((blockSize - 1) & 0x1F);
        }
        answer[at++] = icReference;
        return Arrays.copyOf(answer, at);
    }

    /**
     * Extended Get System Info: the fields asked for by the parameter field, of DSFID (0x01), AFI
     * (0x02), memory size (0x04: highest block in two bytes, block size - 1), IC reference (0x08)
     * and command list (0x20: four bytes); 0x10 tells two-byte block numbers are needed.
     */
    private byte[] extendedSystemInfo(int request) {
        int info = request & 0x2F | extraInfoFlags;
        if (blockCount > 256) {
            info |= 0x10;
        }
        byte[] answer = new byte[40];
        answer[1] = (byte) info;
        System.arraycopy(androidId(), 0, answer, 2, 8);
        int at = 10;
        if ((info & 0x01) != 0) {
            answer[at++] = dsfid;
        }
        if ((info & 0x02) != 0) {
            answer[at++] = afi;
        }
        if ((info & 0x04) != 0) {
            answer[at++] = (byte) (blockCount - 1);
            answer[at++] = (byte) ((blockCount - 1) >> 8);
            answer[at++] = (byte) ((blockSize - 1) & 0x1F);
        }
        if ((info & 0x08) != 0) {
            answer[at++] = icReference;
        }
        if ((info & 0x20) != 0) {
            // command list: not looked at by the reader
            at += 4;
        }
        return Arrays.copyOf(answer, at);
    }
}
