package nfc.commands;

import nfc.core.CardTransceiver;
import nfc.core.ReaderException;
import nfc.core.StatusChecker;

/**
 * ISO15693 VICINITY commands.
 * <p>
 * Block addresses are two bytes and are sent in reversed byte order.
 */
public class Iso15693VicinityCommands extends Iso15693Command {


    /*
    * Constructors
    */

    public Iso15693VicinityCommands(CardTransceiver transceiver, byte[] UID) {
        this(transceiver,
                UID,
                // default request flags
                (byte) 42,
                4);
    }

    public Iso15693VicinityCommands(CardTransceiver transceiver, byte[] UID, byte flags, int blockLen) {
        super(transceiver, UID, flags, blockLen);
        // A missing flag only logs; construction continues with the flags as given.
        if ((flags & 0x08) == 0) {
            StatusChecker.logError("Error! Flag " + "PROTOCOL_FORMAT_EXTENSION is mandatory for this class");
        }
    }

    /*
    * Public interfaces
    */

    /**
     * VICINITY command getSystemInfo with the default flags.
     */
    public byte[] readSystemInfo() throws ReaderException {
        return readSystemInfoFlags(getFlags(), getData());
    }

    /**
     * VICINITY command getSystemInfo
     */
    public byte[] readSystemInfoFlags(byte flags, byte[] uid) throws ReaderException {
        byte[] request = new byte[getHeaderLength(flags)];

        request[0] = flags;
        // The request is exactly getHeaderLength(flags) bytes. The uid is copied in at index 2
        // only when isAddressFlagSet accepts the flags.
        request[1] = Iso15693RawCommands.GET_SYSTEM_INFO;

        if (isAddressFlagSet(request[0])) {
            copyUid(request, 2, uid);
        }
        return transceive("getSystemInfoVicinity", request);
    }

    /**
     * VICINITY command readMultipleBlocks
     *
     * @param firstBlock     2-byte block address, sent in reversed byte order.
     * @param numberOfBlocks number of blocks minus one
     */
    public byte[] readMultipleBlocks(byte[] firstBlock, byte numberOfBlocks, byte flags, byte[] uid) throws ReaderException {
        if (firstBlock == null || firstBlock.length != 2) {
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        }

        int headerLength = getHeaderLength(flags);
        byte[] request = new byte[2 + headerLength + 1];

        request[0] = flags;
        request[1] = Iso15693RawCommands.READ_MULTIPLE_BLOCKS;

        // The address follows the first getHeaderLength(flags) bytes, low byte first. firstBlock
        // {0x01, 0x02} is sent as 0x02, 0x01, followed by the count.
        request[headerLength] = firstBlock[1];
        request[headerLength + 1] = firstBlock[0];
        request[headerLength + 2] = numberOfBlocks;

        if (isAddressFlagSet(request[0])) {
            copyUid(request, 2, uid);
        }
        return transceive("readMultipleBlockVicinity", request);
    }

    /**
     * VICINITY command readSingleBlock
     * with already defined flags!
     *
     * @param blockNo 2-byte block address, sent in reversed byte order.
     */
    public byte[] readSingleBlock(byte[] blockNo) throws ReaderException {
        return readSingleBlockWithFlags(blockNo, getFlags(), getData());
    }


    /**
     * VICINITY command readSingleBlock
     *
     * @param blockNo 2-byte block address, sent in reversed byte order.
     */
    public byte[] readSingleBlockWithFlags(byte[] blockNo,
                                           byte flags,
                                           byte[] uid) throws ReaderException {
        if (blockNo == null || blockNo.length != 2) {
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        }

        int headerLength = getHeaderLength(flags);
        byte[] request = new byte[2 + headerLength];

        request[0] = flags;
        request[1] = Iso15693RawCommands.READ_SINGLE_BLOCK;
        // Same reversed order as readMultipleBlocks; the request ends with the two address bytes.
        request[headerLength] = blockNo[1];
        request[headerLength + 1] = blockNo[0];

        if (isAddressFlagSet(request[0])) {
            copyUid(request, 2, uid);
        }

        return transceive("readSingleBlockVicinity", request);
    }

    /**
     * VICINITY command writeSingleBlock
     *
     * @param blockNo 2-byte block address, sent in reversed byte order.
     * @return first byte of the response
     */
    public byte writeSingleBlock(byte[] blockNo, byte[] data, byte flags, byte[] uid) throws ReaderException {
        if (data == null || blockNo == null || blockNo.length != 2) {
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        }

        // Here headerLength already counts the two address bytes, so the block data starts right
        // after them.
        int headerLength = getHeaderLength(flags) + 2;
        byte[] request = new byte[headerLength + data.length];

        request[0] = flags;
        request[1] = Iso15693RawCommands.WRITE_SINGLE_BLOCK;

        request[headerLength - 2] = blockNo[1];
        request[headerLength - 1] = blockNo[0];

        if (isAddressFlagSet(request[0])) {
            copyUid(request, 2, uid);
        }

        System.arraycopy(data, 0, request, headerLength, data.length);
        byte[] writeSingleBlockResponse = transceive("writeSingleBlockVicinity", request);

        // Only the first response byte is returned; the rest is discarded.
        return writeSingleBlockResponse[0];
    }
}
