package nfc.commands;

import nfc.core.CardTransceiver;
import nfc.core.ReaderException;

/**
 * Single ISO15693 frames: block reads and writes (one-byte block numbers, and the two-byte
 * "extended" forms for blocks above 255) and system information.
 * <p>
 * A request is [flags, command, (prefix), (UID LSB first when flag 0x20 is set), parameters];
 * two-byte block numbers and counts are sent low byte first. The response is returned whole,
 * its first byte being the ISO15693 response flags (0x00 on success).
 */
public class Iso15693RawCommands extends Iso15693Command {

    public static final byte READ_SINGLE_BLOCK = 0x20;
    public static final byte WRITE_SINGLE_BLOCK = 0x21;
    public static final byte READ_MULTIPLE_BLOCKS = 0x23;
    public static final byte WRITE_MULTIPLE_BLOCKS = 0x24;
    public static final byte GET_SYSTEM_INFO = 0x2B;
    public static final byte EXT_READ_SINGLE_BLOCK = 0x30;
    public static final byte EXT_WRITE_SINGLE_BLOCK = 0x31;
    public static final byte EXT_READ_MULTIPLE_BLOCKS = 0x33;
    public static final byte EXT_WRITE_MULTIPLE_BLOCKS = 0x34;
    public static final byte EXT_GET_SYSTEM_INFO = 0x3B;

    /** Fields asked for by the extended get system info: DSFID, AFI, memory size, IC reference, MOI, command list. */
    private static final byte EXT_SYSTEM_INFO_REQUEST = 0x3F;

    public Iso15693RawCommands(CardTransceiver transceiver, byte[] uid) {
        // High data rate and Address Mode (uid) enabled ; 4 block size
        this(transceiver, uid, (byte) 0x22, 4);
    }

    public Iso15693RawCommands(CardTransceiver transceiver, byte[] uid, byte flags, int blockLen) {
        super(transceiver, uid, flags, blockLen);
    }

    /**
     * Builds a request frame.
     *
     * @param prefix bytes between the command code and the UID (manufacturer code of a custom
     *               command, parameter field of the extended get system info), or null
     */
    protected byte[] request(byte flags, byte command, byte[] prefix, byte[] uid, byte[] params) throws ReaderException {
        int prefixLen = prefix == null ? 0 : prefix.length;
        int uidLen = isAddressFlagSet(flags) ? 8 : 0;
        int paramsLen = params == null ? 0 : params.length;
        byte[] request = new byte[2 + prefixLen + uidLen + paramsLen];

        request[0] = flags;
        request[1] = command;
        if (prefixLen > 0) {
            System.arraycopy(prefix, 0, request, 2, prefixLen);
        }
        if (uidLen > 0) {
            copyUid(request, 2 + prefixLen, uid);
        }
        if (paramsLen > 0) {
            System.arraycopy(params, 0, request, 2 + prefixLen + uidLen, paramsLen);
        }
        return request;
    }

    /** Two-byte value given most significant first, sent low byte first. */
    private static void checkAddress(byte[] address) throws ReaderException {
        if (address == null || address.length != 2) {
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        }
    }

    protected static byte[] concat(byte[] head, byte[] data) throws ReaderException {
        if (data == null) {
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        }
        byte[] result = new byte[head.length + data.length];
        System.arraycopy(head, 0, result, 0, head.length);
        System.arraycopy(data, 0, result, head.length, data.length);
        return result;
    }

    /** Read Single Block with this object's flags and UID. */
    public byte[] readBlock(byte blockNumber) throws ReaderException {
        return readSingleBlock(blockNumber, getFlags(), getData());
    }

    public byte[] readSingleBlock(byte blockNumber, byte flags, byte[] uid) throws ReaderException {
        return transceive("readSingleBlock",
                request(flags, READ_SINGLE_BLOCK, null, uid, new byte[]{blockNumber}));
    }

    public byte[] readSingleBlockExt(byte[] blockNumber, byte flags, byte[] uid) throws ReaderException {
        checkAddress(blockNumber);
        return transceive("extendedReadSingleBlock",
                request(flags, EXT_READ_SINGLE_BLOCK, null, uid, new byte[]{blockNumber[1], blockNumber[0]}));
    }

    /**
     * @param countMinusOne number of blocks minus one
     */
    public byte[] readBlockChunk(byte firstBlock, byte countMinusOne, byte flags, byte[] uid) throws ReaderException {
        return transceive("readMultipleBlocks",
                request(flags, READ_MULTIPLE_BLOCKS, null, uid, new byte[]{firstBlock, countMinusOne}));
    }

    public byte[] readBlockChunkExt(byte[] firstBlock, byte[] countMinusOne, byte flags, byte[] uid) throws ReaderException {
        checkAddress(firstBlock);
        checkAddress(countMinusOne);
        return transceive("extendedReadMultipleBlocks",
                request(flags, EXT_READ_MULTIPLE_BLOCKS, null, uid,
                        new byte[]{firstBlock[1], firstBlock[0], countMinusOne[1], countMinusOne[0]}));
    }

    /**
     * @return first byte of the response
     */
    public byte writeBlock(byte blockNumber, byte[] data, byte flags, byte[] uid) throws ReaderException {
        return transceive("writeSingleBlock",
                request(flags, WRITE_SINGLE_BLOCK, null, uid, concat(new byte[]{blockNumber}, data)))[0];
    }

    public byte writeBlockExt(byte[] blockNumber, byte[] data, byte flags, byte[] uid) throws ReaderException {
        checkAddress(blockNumber);
        return transceive("extendedWriteSingleBlock",
                request(flags, EXT_WRITE_SINGLE_BLOCK, null, uid,
                        concat(new byte[]{blockNumber[1], blockNumber[0]}, data)))[0];
    }

    public byte writeBlockChunk(byte firstBlock, byte countMinusOne, byte[] data, byte flags, byte[] uid) throws ReaderException {
        return transceive("writeMultipleBlocks",
                request(flags, WRITE_MULTIPLE_BLOCKS, null, uid,
                        concat(new byte[]{firstBlock, countMinusOne}, data)))[0];
    }

    public byte writeBlockChunkExt(byte[] firstBlock, byte[] countMinusOne, byte[] data, byte flags, byte[] uid) throws ReaderException {
        checkAddress(firstBlock);
        checkAddress(countMinusOne);
        return transceive("extendedWriteMultipleBlocks",
                request(flags, EXT_WRITE_MULTIPLE_BLOCKS, null, uid,
                        concat(new byte[]{firstBlock[1], firstBlock[0], countMinusOne[1], countMinusOne[0]}, data)))[0];
    }

    /** Get System Info with this object's flags and UID. */
    public byte[] readSystemInfo() throws ReaderException {
        return transceive("getSystemInfo", request(getFlags(), GET_SYSTEM_INFO, null, getData(), null));
    }

    /**
     * Extended Get System Info with this object's flags and UID: the block count comes as two
     * bytes (info flags above 0x0F).
     */
    public byte[] readSystemInfoAlternate() throws ReaderException {
        return transceive("extendedGetSystemInfo",
                request(getFlags(), EXT_GET_SYSTEM_INFO, new byte[]{EXT_SYSTEM_INFO_REQUEST}, getData(), null));
    }
}
