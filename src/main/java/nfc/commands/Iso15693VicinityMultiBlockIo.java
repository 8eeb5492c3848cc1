/*
 * Reads and writes ISO 15693 tag memory through Iso15693VicinityCommands, which always sends
 * two-byte block addresses. readBlocks tries multi-block reads of up to 32 blocks and falls back
 * to single-block reads on any error, gathering payload bytes in a buffer reset on each call.
 * Writes go one block per command, and writeBytes reads back partly covered edge blocks first so
 * bytes outside the range keep their values. No support state is kept, so every pass with two or
 * more blocks tries a chunk again.
 */
package nfc.commands;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import nfc.core.ByteUtils;
import nfc.core.CardTransceiver;
import nfc.core.ReaderException;
import nfc.core.StatusChecker;
import nfc.type5.MemoryBuffer;

/**
 * Reads at most 32 blocks per multiple-block command.
 */
public class Iso15693VicinityMultiBlockIo extends Iso15693Command {

    /**
     * Cap on blocks per chunked read, applied before the fixed limit of 32 in readBlocks.
     */
    private int maxBlocksPerRead = 0x20;
    private Iso15693VicinityCommands commands;
    private ByteArrayOutputStream buffer;

    public Iso15693VicinityMultiBlockIo(CardTransceiver transceiver, byte[] UID) {
        // default request flags
        this(transceiver, UID, (byte) 42, 4);
    }

    public Iso15693VicinityMultiBlockIo(CardTransceiver transceiver, byte[] UID, byte flags, int blockLen) {
        super(transceiver, UID, flags, blockLen);
        // A missing 0x08 flag is only logged; the object is still built and used with the given
        // flags.
        if ((flags & 0x08) == 0) {
            StatusChecker.logError("Error! Flag " + "PROTOCOL_FORMAT_EXTENSION is mandatory for this class");
        }
        commands = new Iso15693VicinityCommands(transceiver, UID, flags, blockLen);
        buffer = new ByteArrayOutputStream();
    }

    private void appendToBuffer(byte[] response, int i, int len) {
        if (buffer != null && response != null) {
            buffer.write(response, i, len);
        }
    }

    /**
     * Example: frame length 256 and 5-byte blocks give (256 - 3) / 5 = 50, then the cap by
     * maxBlocksPerRead applies.
     */
    private int maxBlocksFor(int blockLen) {
        return Math.min((transceiver.maxFrameLength() - 3) / blockLen, maxBlocksPerRead);
    }

    private void throwWithBuffer(ReaderException.ErrorCode errorCode) throws ReaderException {
        byte[] data = (buffer != null) ? buffer.toByteArray() : null;
        throw new ReaderException(errorCode, data);
    }

    /**
     * Sends one multi-block read with the count byte numBlocks - 1 masked to 8 bits, which stays
     * within 0 to 31 because readBlocks caps chunks at 32.
     */
    private byte[] readBlockChunk(int address, int numBlocks, byte flags, byte[] uid) throws ReaderException {
        if (numBlocks <= 0 || address < 0) {
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        }

        // The range check uses the sum, so address 65530 with 10 blocks is rejected with
        // BAD_PARAMETER.
        if ((address + numBlocks) > 65535) {
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        }

        return commands.readMultipleBlocks(ByteUtils.toAddress(address),
                (byte) ((numBlocks - 1) & 0xFF), flags, uid);
    }

    /**
     * Drops each block's first response byte. A failure rethrows its code with all bytes gathered
     * so far in this readBlocks call.
     */
    private void readBlocksIndividually(int start, int numBlocks, byte flags, byte[] uid) throws ReaderException {
        for (int i = 0; i < numBlocks; i++) {
            int currentAddress = start + i;

            try {
                byte[] resp = readSingleBlock(currentAddress, flags, uid);
                if (resp != null) {
                    appendToBuffer(resp, 1, resp.length - 1);
                }
            } catch (ReaderException e) {
                throwWithBuffer(e.getErrorCode());
            }
        }
    }

    private void writeSingleBlocks(int address, int numBlocks, byte[] data, byte flags, byte[] uid) throws ReaderException {
        for (int i = 0; i < numBlocks; i++) {
            byte[] blockToWrite = new byte[blockLen];
            System.arraycopy(data, i * blockLen, blockToWrite, 0, blockLen);
            writeBlock(address + i, blockToWrite, flags, uid);
        }
    }

    /**
     * Progress comes from the buffer: after each pass, i is the number of whole blocks collected,
     * so the next pass starts after the last block received.
     */
    public MemoryBuffer readBlocks(int address, int numBlocks, byte flags, byte[] uid) throws ReaderException {
        int oneBlockLen = blockLen;

        // option flag: each block comes with a leading status byte
        if ((flags & 0x40) == 0x40) {
            oneBlockLen += 1;
        }

        int maxBlocks = maxBlocksFor(oneBlockLen);
        buffer.reset();

        int i = 0;
        while (i < numBlocks) {
            int blocksLeftToRead = numBlocks - i;
            int startAddress = address + i;
            boolean individualReading = true;

            // Attempt to perform chunk-read if there is at least two (2) blocks left
            // Do not read more than 32 at a time.
            int chunks = 1;
            if (blocksLeftToRead > 1) {
                try {
                    // Example: 40 blocks left with maxBlocks 50 gives 40, then it is capped to 32,
                    // and the next pass reads the remaining 8.
                    chunks = Math.min(maxBlocks, blocksLeftToRead);
                    chunks = Math.min(chunks, 32);

                    byte[] resp = readBlockChunk(startAddress, chunks, flags, uid);
                    if (resp != null) {
                        appendToBuffer(resp, 1, resp.length - 1);
                    }
                    individualReading = false;

                } catch (ReaderException ex) {
                    // Fall back to reading the blocks one by one below.
                }
            }

            if (individualReading) {
                // chunks keeps the size of the failed attempt, so the same span (at least one
                // block) is read block by block.
                readBlocksIndividually(startAddress, Math.max(chunks, 1), flags, uid);
            }

            i = buffer.size() / oneBlockLen;
        }

        // With numBlocks zero or negative the loop never runs and this throws CMD_FAILED.
        if (i == 0) {
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED);
        }

        MemoryBuffer result = new MemoryBuffer(i, blockLen);
        byte[] tempBuf = buffer.toByteArray();
        // Status bytes go to blockMask, and data bytes are packed without gaps into result.data.
        if ((flags & 0x40) == 0x40) {
            for (int blockIndex = 0; blockIndex < i; blockIndex++) {
                result.blockMask[blockIndex] = tempBuf[blockIndex * oneBlockLen];
                System.arraycopy(tempBuf,
                        (blockIndex * oneBlockLen) + 1,
                        result.data,
                        blockIndex * blockLen,
                        blockLen);
            }
        } else {
            System.arraycopy(tempBuf, 0, result.data, 0, result.data.length);
        }

        return result;
    }

    /**
     * Reads the covering blocks and returns the bytes from address onward. With 4-byte blocks,
     * address 6 and 5 bytes, blocks 1 and 2 are read and bytes 2 to 6 are returned.
     */
    public byte[] readBytes(int address, int len, byte flags, byte[] uid) throws ReaderException {
        int blockLen = this.blockLen;

        if (address < 0 || len <= 0) {
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        }

        int firstBlock = address / blockLen;
        int firstOffset = address % blockLen;
        int lastBlock = (address + len - 1) / blockLen;
        int numBlocks = lastBlock - firstBlock + 1;

        byte[] dataToRead = new byte[numBlocks * blockLen];
        Arrays.fill(dataToRead, (byte) 0xFF);

        MemoryBuffer buf = readBlocks(firstBlock, numBlocks, flags, uid);

        if (buf == null
                || buf.data == null) {
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED);
        }

        if (buf.data.length != numBlocks * blockLen) {
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED, buf.data);
        }

        byte[] result = new byte[len];
        System.arraycopy(buf.data, firstOffset, result, 0, len);

        return result;
    }

    /**
     * Returns the raw response with its leading byte. Every address in range goes through the
     * two-byte form.
     */
    public byte[] readSingleBlock(int address, byte flags, byte[] uid) throws ReaderException {
        byte[] readSingleBlockResponse;

        if (address < 0 ||
                address > 65535) {
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        } else {
            readSingleBlockResponse = commands.readSingleBlockWithFlags(ByteUtils.toAddress(address), flags, uid);
        }

        return readSingleBlockResponse;
    }

    public void setMaxBlocksPerRead(int maxBlocksPerRead) {
        this.maxBlocksPerRead = maxBlocksPerRead;
    }

    /**
     * Pads data to whole blocks with 0xFF and writes each block with its own command. A failure
     * stops the loop and leaves the earlier blocks written.
     */
    public void writeBlocks(int startAddress, byte[] data, byte options, byte[] uid) throws ReaderException {
        int numBlocks = ByteUtils.divideRoundUp(data.length, blockLen);
        int count = 0;
        byte[] dataToWrite = new byte[numBlocks * blockLen];
        Arrays.fill(dataToWrite, (byte) 0xFF);
        System.arraycopy(data, 0, dataToWrite, 0, data.length);

        while (count < numBlocks) {
            int currentAddress = startAddress + count;

            // Blocks are written one at a time.
            int blocksPerChunk = 1;

            byte[] blocksToWrite = new byte[blocksPerChunk * (blockLen)];
            System.arraycopy(dataToWrite, (count * blockLen), blocksToWrite, 0, blocksPerChunk * (blockLen));

            writeSingleBlocks(currentAddress, blocksPerChunk, blocksToWrite, options, uid);
            count += blocksPerChunk;
        }
    }

    /**
     * Partly covered edge blocks are read first so their other bytes survive. With 4-byte blocks,
     * address 6 and 5 bytes, blocks 1 and 2 are read and data goes into bytes 2 to 6 of that
     * 8-byte span.
     */
    public void writeBytes(int address, byte[] data, byte flags, byte[] uid) throws ReaderException {
        int len = data.length;

        if (address < 0) {
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        }

        int firstBlock = address / blockLen;
        int firstOffset = address % blockLen;
        int lastBlock = (address + len - 1) / blockLen;
        int lastOffset = ((address + len - 1) % blockLen) + 1;
        int numBlocks = lastBlock - firstBlock + 1;

        byte[] dataToWrite = new byte[numBlocks * blockLen];
        Arrays.fill(dataToWrite, (byte) 0xFF);

        if (firstOffset != 0) {
            System.arraycopy(readBlocks(firstBlock, 1, flags, uid).data, 0, dataToWrite, 0, blockLen);
        }

        if (lastOffset != blockLen) {
            System.arraycopy(readBlocks(lastBlock, 1, flags, uid).data,
                    0, dataToWrite, numBlocks * blockLen - blockLen, blockLen);
        }

        System.arraycopy(data, 0, dataToWrite, firstOffset, data.length);
        writeBlocks(firstBlock, dataToWrite, flags, uid);
    }

    /**
     * Addresses outside 0 to 65535 throw BAD_PARAMETER. Returns the first byte of the command
     * response.
     */
    public byte writeBlock(int address, byte[] data, byte flags, byte[] uid) throws ReaderException {
        byte writeSingleBlockResponse;

        if (address < 0 ||
                address > 65535) {
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        }
        if (address > 65535) {
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        } else {
            writeSingleBlockResponse = commands.writeSingleBlock(ByteUtils.toAddress(address), data, flags, uid);
        }
        return writeSingleBlockResponse;
    }
}
