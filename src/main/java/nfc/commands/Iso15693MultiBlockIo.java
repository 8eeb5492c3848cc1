/*
 * Reads and writes ISO 15693 tag memory in blocks and in byte ranges, building on
 * Iso15693RawCommands for single-block and multi-block frames. Reads try a multi-block chunk first
 * and fall back to single-block reads, gathering payload bytes in a buffer that readBlocks resets
 * on each call. Writes work the same way, with chunked writes and a single-block fallback. Whether
 * the tag accepts the multi-block commands is learned from the first attempt and kept in
 * readSupport and writeSupport, so later calls skip chunks once a command is known to fail.
 */
package nfc.commands;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import nfc.core.ByteUtils;
import nfc.core.CardTransceiver;
import nfc.core.ReaderException;
import nfc.core.StatusChecker;
import nfc.type5.MemoryBuffer;

public class Iso15693MultiBlockIo extends Iso15693Command {

    /**
     * Tracks what is known about a multi-block command. It stays unknown until the first attempt,
     * which settles it by success or by a CMD_FAILED or not-supported error. setReadSupported and
     * setWriteSupported can also set it directly.
     */
    protected enum CommandSupport {
        INFORMATION_NOT_AVAILABLE_YET,
        COMMAND_SUPPORTED,
        COMMAND_NOT_SUPPORTED
    }

    /**
     * Upper bound on blocks per chunked read. maxBlocksFor also caps it by the transceiver frame
     * size.
     */
    private int maxBlocksPerRead = 0x20;
    private CommandSupport readSupport = CommandSupport.INFORMATION_NOT_AVAILABLE_YET;
    private CommandSupport writeSupport = CommandSupport.INFORMATION_NOT_AVAILABLE_YET;
    /**
     * Upper bound on blocks per chunked write. Each failed chunk write lowers it by one while it
     * is above 2, and the lowered value stays for every later call on this object.
     */
    private int maxBlocksPerWrite = 4;
    private Iso15693RawCommands commands;
    /**
     * Collects the payload bytes of one readBlocks call. Both the chunked and single-block paths
     * append to it, and throwWithBuffer attaches its content to errors. It is shared by all calls
     * on this object and reset at the start of each readBlocks.
     */
    private ByteArrayOutputStream buffer;

    public Iso15693MultiBlockIo(CardTransceiver transceiver, byte[] uid, int blockLen) {
        // default request flags
        this(transceiver, uid, (byte) 34, blockLen);
    }

    public Iso15693MultiBlockIo(CardTransceiver transceiver, byte[] uid, byte flags, int blockLen) {
        super(transceiver, uid, flags, blockLen);
        commands = new Iso15693RawCommands(transceiver, uid, flags, blockLen);
        buffer = new ByteArrayOutputStream();
    }

    /**
     * Sends one multi-block write of numBlocks blocks starting at address, with the count sent as
     * numBlocks - 1. Returns the raw command's response byte.
     */
    private byte writeBlockChunk(int address, int numBlocks, byte[] data, byte flags, byte[] uid) throws ReaderException {
        byte response;
        if (numBlocks <= 0 || address < 0) {
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        }

        // The extended command is chosen from address + numBlocks, not from the last block index.
        // Address 250 with 10 blocks gives 260 and goes extended, while 250 with 5 gives 255 and
        // stays in the one-byte form. Sums above 0xFFFF are rejected.
        if ((address + numBlocks) > 0xFF) {
            if ((address + numBlocks) > 0xFFFF) {
                throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
            }
            response = commands.writeBlockChunkExt(
                    ByteUtils.toAddress(address),
                    ByteUtils.toAddress(numBlocks - 1),
                    data, flags, uid);
        } else {
            if ((address + numBlocks) > 0xFF) {
                throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
            }

            response = commands.writeBlockChunk((byte) address, (byte) (numBlocks - 1), data, flags, uid);
        }
        return response;
    }

    /**
     * Writes numBlocks blocks, one per command, from consecutive blockLen slices of data, so data
     * must hold at least numBlocks * blockLen bytes. The first failing write throws and leaves the
     * earlier blocks written.
     */
    private void writeSingleBlocks(int address, int numBlocks, byte[] data, byte flags, byte[] uid) throws ReaderException {
        for (int i = 0; i < numBlocks; i++) {
            byte[] blockToWrite = new byte[blockLen];
            System.arraycopy(data, i * blockLen, blockToWrite, 0, blockLen);
            writeBlock(address + i, blockToWrite, flags, uid);
        }
    }

    /**
     * Skips when response is null, so a null single-block response adds no bytes.
     */
    private void appendToBuffer(byte[] response, int i, int len) {
        if (buffer != null && response != null) {
            buffer.write(response, i, len);
        }
    }

    /**
     * Returns how many blocks of the given length fit in one frame after 3 bytes are set aside,
     * capped by maxBlocksPerRead. Example: frame length 256 and 5-byte blocks give 253 / 5 = 50,
     * capped to 32.
     */
    private int maxBlocksFor(int blockLen) {
        return Math.min((transceiver.maxFrameLength() - 3) / blockLen, maxBlocksPerRead);
    }

    /**
     * Unknown counts as supported, so a chunk is still attempted before anything is learned.
     */
    private boolean isReadSupported() {
        return readSupport != CommandSupport.COMMAND_NOT_SUPPORTED;
    }

    private boolean isWriteSupported() {
        return writeSupport != CommandSupport.COMMAND_NOT_SUPPORTED;
    }

    /**
     * Always throws, and the exception carries the bytes read so far in this readBlocks call so
     * the caller can see a partial result.
     */
    private void throwWithBuffer(ReaderException.ErrorCode errorCode) throws ReaderException {
        byte[] data = (buffer != null) ? buffer.toByteArray() : null;
        throw new ReaderException(errorCode, data);
    }

    /**
     * Reads numBlocks blocks in one multi-block command and returns the whole response, including
     * its first byte. The length check expects one leading byte plus each block, with one more
     * byte per block when flag 0x40 is set: 4-byte blocks, 3 blocks and 0x40 give 5 * 3 + 1 = 16.
     * Any other length throws CMD_FAILED with the response.
     */
    private byte[] readBlockChunk(int address, int numBlocks, byte flags, byte[] uid) throws ReaderException {
        byte[] response = null;
        if (numBlocks <= 0 || address < 0) {
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        }

        // if option flag set, get security status
        int expectedBlockLength = (flags & 0x40) == 0x40 ? blockLen + 1 : blockLen;

        int expectedLen = expectedBlockLength * numBlocks + 1;

        // The same address + numBlocks rule as in writeBlockChunk picks the one-byte or the
        // extended read frame.
        if ((address + numBlocks) > 0xFF) {
            if ((address + numBlocks) > 0xFFFF) {
                throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
            }
            response = commands.readBlockChunkExt(
                    ByteUtils.toAddress(address),
                    ByteUtils.toAddress(numBlocks - 1),
                    flags, uid);
        } else {
            if ((address + numBlocks) > 0xFF) {
                throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
            }
            response = commands.readBlockChunk((byte) address, (byte) (numBlocks - 1), flags, uid);
        }

        if (response == null ||
                response.length != expectedLen) {
            StatusChecker.logError("Incorrect response length!");
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED, response);
        }

        return response;
    }

    /**
     * Reads each block with its own command and appends it without its first response byte. Any
     * failure is rethrown through throwWithBuffer with the same error code, so the exception holds
     * every byte gathered so far in this readBlocks call, including earlier chunks.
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

    /**
     * Writes data at a byte address by widening it to whole blocks: edge blocks that the range
     * only partly covers are read first, then data is laid over them and all the blocks are
     * written. Example with 4-byte blocks, address 6 and 5 bytes: firstBlock 1, firstOffset 2,
     * lastBlock 10 / 4 = 2 and lastOffset 10 % 4 + 1 = 3. So blocks 1 and 2 are both read, data
     * fills bytes 2 to 6 of the 8-byte buffer, and blocks 1 and 2 are written.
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
            // A range starting mid-block keeps that block's leading bytes by reading the block
            // first.
            System.arraycopy(readBlocks(firstBlock, 1, flags, uid).data, 0, dataToWrite, 0, blockLen);
        }

        // lastOffset equals blockLen when the range ends on a block boundary; otherwise the last
        // block is read back to keep its trailing bytes. When the first and last blocks are the
        // same, both reads fill the same slice.
        if (lastOffset != blockLen) {
            System.arraycopy(readBlocks(lastBlock, 1, flags, uid).data,
                    0, dataToWrite, numBlocks * blockLen - blockLen, blockLen);
        }

        // Copied after the read-backs so the new bytes replace the old ones only within the range.
        System.arraycopy(data, 0, dataToWrite, firstOffset, data.length);
        writeBlocks(firstBlock, dataToWrite, flags, uid);
    }

    /**
     * Writes one block, using the extended command above block 255 and the one-byte form up to
     * 255. Addresses outside 0 to 65535 throw BAD_PARAMETER.
     */
    public byte writeBlock(int address, byte[] data, byte flags, byte[] uid) throws ReaderException {
        byte writeSingleBlockResponse;

        if (address < 0 ||
                address > 65535) {
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        }
        if (address > 255) {
            if (address > 65535) {
                throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
            }
            writeSingleBlockResponse = commands.writeBlockExt(ByteUtils.toAddress(address), data, flags, uid);
        } else {
            if (address > 255) {
                throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
            }
            writeSingleBlockResponse = commands.writeBlock((byte) address, data, flags, uid);
        }
        return writeSingleBlockResponse;
    }

    /**
     * Reads numBlocks blocks from address into a MemoryBuffer, moving status bytes into blockMask
     * when flag 0x40 is set. Progress is measured from the buffer, not from the chunk size, so
     * each pass starts right after the last block that actually arrived.
     */
    public MemoryBuffer readBlocks(int address, int numBlocks, byte flags, byte[] uid) throws ReaderException {
        int oneBlockLen = blockLen;

        // option flag: each block comes with a leading status byte
        if ((flags & 0x40) == 0x40) {
            oneBlockLen += 1;
        }

        // The chunk size is fixed for the whole call, using the per-block length including any
        // status byte.
        int maxBlocks = maxBlocksFor(oneBlockLen);
        // Clears bytes left from the previous call so block counting starts at zero.
        buffer.reset();

        int i = 0;
        while (i < numBlocks) {
            int blocksLeftToRead = numBlocks - i;
            int startAddress = address + i;
            boolean individualReading = true;

            // Attempt to perform chunk-read if there is at least two (2) blocks left
            // Read at most maxBlocks at a time.
            int chunks = 1;
            // A chunk is tried only with two or more blocks left and while the command is not
            // known to be unsupported. A single remaining block goes through readSingleBlock.
            if (isReadSupported()) {
                if (blocksLeftToRead > 1) {
                    try {
                        // chunks keeps this size if the attempt fails, so the fallback below reads
                        // the same span (at least one block) one block at a time.
                        chunks = Math.min(maxBlocks, blocksLeftToRead);

                        byte[] resp = readBlockChunk(startAddress, chunks, flags, uid);
                        if (resp != null) {
                            appendToBuffer(resp, 1, resp.length - 1);
                        }
                        individualReading = false;
                        // Only the unknown state is promoted, so a value set by setReadSupported
                        // is kept.
                        if (readSupport == CommandSupport.INFORMATION_NOT_AVAILABLE_YET) {
                            readSupport = CommandSupport.COMMAND_SUPPORTED;
                        }
                    } catch (ReaderException ex) {
                        // Only the first failure settles support. Once the command is marked
                        // supported, later chunk errors just fall back for that pass. Other error
                        // codes leave the state unknown, so the next pass tries a chunk again.
                        if ((ex.getErrorCode() == ReaderException.ErrorCode.ISO15693_CMD_NOT_SUPPORTED
                                || ex.getErrorCode() == ReaderException.ErrorCode.CMD_FAILED)
                                && (readSupport == CommandSupport.INFORMATION_NOT_AVAILABLE_YET)) {
                            readSupport = CommandSupport.COMMAND_NOT_SUPPORTED;
                        }
                        // Fall back to reading the blocks one by one below.
                    }
                }
            }

            if (individualReading) {
                readBlocksIndividually(startAddress, Math.max(chunks, 1), flags, uid);
            }

            // Example with flag 0x40 and 4-byte blocks: after a 3-block chunk the buffer holds 15
            // bytes, so i = 15 / 5 = 3.
            i = buffer.size() / oneBlockLen;
        }

        // With numBlocks zero or negative the loop never runs and this throws CMD_FAILED.
        if (i == 0) {
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED);
        }

        MemoryBuffer result = new MemoryBuffer(i, blockLen);
        byte[] tempBuf = buffer.toByteArray();
        // With the option flag, each stored block is a status byte followed by blockLen data
        // bytes. The status byte goes to blockMask and the data is packed without gaps.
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
            // Without the flag the buffer already holds the blocks back to back and is copied in
            // one piece.
            System.arraycopy(tempBuf, 0, result.data, 0, result.data.length);
        }

        return result;
    }

    /**
     * Reads the whole blocks covering the byte range and returns the slice starting at address.
     * Example with 4-byte blocks, address 6 and 5 bytes: blocks 1 and 2 are read (8 bytes), and
     * bytes 2 to 6 of them are returned. Throws CMD_FAILED with the data when the block data
     * length differs from numBlocks * blockLen.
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
     * Returns the raw response including its first byte, which readBlocksIndividually strips.
     * Addresses above 255 use the extended frame.
     */
    public byte[] readSingleBlock(int address, byte flags, byte[] uid) throws ReaderException {
        byte[] readSingleBlockResponse;

        if (address < 0 ||
                address > 65535) {
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        }
        if (address > 255) {
            readSingleBlockResponse = commands.readSingleBlockExt(ByteUtils.toAddress(address), flags, uid);
        } else {
            readSingleBlockResponse = commands.readSingleBlock((byte) address, flags, uid);
        }
        return readSingleBlockResponse;
    }

    /**
     * Overrides what readBlocks would learn. Passing true makes readBlocks keep trying chunks
     * after failures.
     */
    public void setReadSupported(boolean isSupported) {
        readSupport = isSupported ?
                CommandSupport.COMMAND_SUPPORTED :
                CommandSupport.COMMAND_NOT_SUPPORTED;
    }

    public void setWriteSupported(boolean isSupported) {
        writeSupport = isSupported ?
                CommandSupport.COMMAND_SUPPORTED :
                CommandSupport.COMMAND_NOT_SUPPORTED;
    }

    /**
     * There is no range check. With zero or below, chunk attempts throw BAD_PARAMETER, which
     * leaves support unknown, and reading falls back to one block per pass.
     */
    public void setMaxBlocksPerRead(int maxBlocksPerRead) {
        this.maxBlocksPerRead = maxBlocksPerRead;
    }

    /**
     * Writes data starting at block startAddress, padding the last block to a whole block with
     * 0xFF. The chunk size is maxWriteLength / blockLen, less 8 / blockLen when flag 0x20 is set,
     * then capped by the blocks left and by maxBlocksPerWrite. For example, 32 bytes and 4-byte
     * blocks give 8, minus 2 is 6, capped to 4.
     */
    public void writeBlocks(int startAddress, byte[] data, byte options, byte[] uid) throws ReaderException {
        int numBlocks = ByteUtils.divideRoundUp(data.length, blockLen);
        int count = 0;
        byte[] dataToWrite = new byte[numBlocks * blockLen];
        Arrays.fill(dataToWrite, (byte) 0xFF);
        System.arraycopy(data, 0, dataToWrite, 0, data.length);

        while (count < numBlocks) {
            int currentAddress = startAddress + count;
            int countLeft = numBlocks - count;
            boolean individualWriting = true;
            int chunks = 1;

            if (isWriteSupported()) {
                if (countLeft > 1) {
                    try {
                        int maxBytesPerChunk = transceiver.maxWriteLength();
                        chunks = maxBytesPerChunk / blockLen;

                        if ((options & 0x20) == 0x20) {
                            // reserve 8 bytes of the frame when flag 0x20 is set
                            chunks -= 8 / blockLen;
                            if (chunks <= 0) {
                                throw new ReaderException(ReaderException.ErrorCode.RFREADER_FAILURE);
                            }
                        }

                        chunks = Math.min(chunks, countLeft);
                        chunks = Math.min(chunks, maxBlocksPerWrite);

                        byte[] blocksToWrite = new byte[chunks * (blockLen)];
                        System.arraycopy(dataToWrite, (count * blockLen), blocksToWrite, 0, chunks * (blockLen));

                        writeBlockChunk(currentAddress, chunks, blocksToWrite, options, uid);
                        count += chunks;
                        individualWriting = false;
                        if (writeSupport == CommandSupport.INFORMATION_NOT_AVAILABLE_YET) {
                            writeSupport = CommandSupport.COMMAND_SUPPORTED;
                        }
                    } catch (ReaderException ex) {
                        // Any chunk error first shrinks maxBlocksPerWrite and retries the same
                        // position through continue, since count has not moved. Only once the
                        // limit is 2 does the error reach the support check and the single-block
                        // fallback.
                        if (maxBlocksPerWrite > 2) {
                            maxBlocksPerWrite--;
                            StatusChecker.logInfo("Retrying with mWriteMultipleBlocksMaxLength = " + maxBlocksPerWrite);
                            continue;
                        }
                        // As with reads, only the unknown state is settled here. The fallback
                        // below then writes the failed chunk's span one block at a time.
                        if ((ex.getErrorCode() == ReaderException.ErrorCode.ISO15693_CMD_NOT_SUPPORTED
                                || ex.getErrorCode() == ReaderException.ErrorCode.CMD_FAILED)
                                && (writeSupport == CommandSupport.INFORMATION_NOT_AVAILABLE_YET)) {
                            writeSupport = CommandSupport.COMMAND_NOT_SUPPORTED;
                        }
                    }
                }
            }

            if (individualWriting) {
                chunks = Math.max(chunks, 1); // a chunk too small for one block still writes one
                byte[] blocksToWrite = new byte[chunks * (blockLen)];
                System.arraycopy(dataToWrite, (count * blockLen), blocksToWrite, 0, chunks * (blockLen));

                writeSingleBlocks(currentAddress, chunks, blocksToWrite, options, uid);
                count += chunks;
            }
        }
    }
}
