package nfc.commands;

import nfc.core.ByteUtils;
import nfc.core.CardTransceiver;
import nfc.core.ReaderException;
import nfc.core.StatusChecker;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Basic ISO 7816-4 command set containing file-related commands.
 */
public class Iso7816FileCommands {

    public static final Lock lock = new ReentrantLock();

    /**
     * Actual Transceiver
     */
    private CardTransceiver transceiver;

    /**
     * Maximum number of bytes for read commands
     */
    protected int maxReadLength;

    /**
     * Maximum number of bytes for write commands
     */
    protected int maxWriteLength;

    /**
     * Constructor for default initialize parameters
     *
     * @param tr              base transceiver for sending commands to tag
     * @param maxReadLength   Maximum number of bytes for read commands
     * @param maxWriteLength  Maximum number of bytes for write commands
     */
    public Iso7816FileCommands(CardTransceiver tr, int maxReadLength, int maxWriteLength) {
        transceiver = tr;
        this.maxReadLength = maxReadLength;
        this.maxWriteLength = maxWriteLength;
    }

    /**
     * Read binary. For command format refer to ISO 7816-4
     *
     * @param hOffset Offset of content being read
     * @param lOffset Offset of content being read
     * @param len     Size of content being read
     * @return the byte buffer read of len bytes starting from offset
     * @throws ReaderException
     */
    public byte[] readBinaryChunk(byte hOffset, byte lOffset, byte len) throws ReaderException {
        if (ByteUtils.toUnsigned(len) > this.maxReadLength) {
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        }
        final byte[] dataCmd = new byte[5];
        dataCmd[0] = 0x00;// CLA
        dataCmd[1] = (byte) 0xB0;// INS
        dataCmd[2] = hOffset;// P1
        dataCmd[3] = lOffset;// P2
        dataCmd[4] = len;// P3
        try {
            return transceive("readBinary", dataCmd);

        } catch (Exception e) {
            e.printStackTrace();
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED);
        }
    }

    /**
     * Read Binary file
     *
     * @param offset starting point of data
     * @param len    number of byte to be read
     * @return array of byte with the requested data
     * @throws ReaderException CMD Failed
     */
    public byte[] readBinary(int offset, int len) throws ReaderException {
        int i = offset;
        int residual = len;
        byte[] ret = null;
        byte[] r;

        while (residual > 0) {
            int chunk = residual <= this.maxReadLength ? residual : this.maxReadLength;
            r = readBinaryChunk((byte) ((i & 0xFF00) >> 8), (byte) (i & 0xFF), (byte) (chunk &
                    0xFF));
            if (ret == null)
                ret = new byte[len];
            if (i - offset + r.length - 2 > len)
                throw new ReaderException(ReaderException.ErrorCode.INVALID_DATA);

            System.arraycopy(r, 0, ret, i - offset, r.length - 2);// exclude sw1-sw2

            residual -= chunk;
            i += chunk;
        }
        return ret;

    }

    /**
     * Select file. For command format refer to ISO 7816-4
     *
     * @param fileId ID of the file to be selected
     * @return the response buffer from reader.
     * @throws ReaderException
     */
    public byte[] selectFile(int fileId) throws ReaderException {
        byte[] tmp = ByteUtils.toBytes(fileId);
        final byte[] dataCmd = new byte[4 + 1 + tmp.length];
        dataCmd[0] = (byte) 0x00;
        dataCmd[1] = (byte) 0xA4;
        dataCmd[2] = (byte) 0x00;
        dataCmd[3] = (byte) 0x0C;
        dataCmd[4] = (byte) tmp.length;

        System.arraycopy(tmp, 0, dataCmd, 5, tmp.length);
        try {
            return transceive("SelectFile 0x" + ByteUtils.toHex(fileId), dataCmd);

        } catch (Exception e) {
            e.printStackTrace();
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED);
        }

    }

    /**
     * Activate Mapping Version Version 1
     *
     * @return the response buffer from reader.
     * @throws ReaderException
     */
    public byte[] activateMappingV1() throws ReaderException {

        final byte[] dataCmd = new byte[]{};

        try {
            return transceive("Activate application MappingVersion1", dataCmd);

        } catch (Exception e) {
            e.printStackTrace();
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED);
        }

    }

    /**
     * Activate Mapping Version Version 2
     *
     * @return the response buffer from reader.
     * @throws ReaderException
     */
    public byte[] activateMappingV2() throws ReaderException {

        final byte[] dataCmd = new byte[]{};

        try {
            return transceive("Activate application MappingVersion2", dataCmd);

        } catch (Exception e) {
            e.printStackTrace();
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED);
        }

    }

    /**
     * Activate the Mapping mechanism with the lastest version
     *
     * @return the response buffer from reader.
     * @throws ReaderException
     */
    public byte[] activateMapping() throws ReaderException {
        try {
            return activateMappingV2();
        } catch (ReaderException red) {
            return activateMappingV1();
        }
    }

    /**
     * Set a new max write length
     *
     * @param l new write length
     */
    public void setMaxWriteLength(int l) {
        this.maxWriteLength = Math.min(l, maxWriteLength);
    }

    /**
     * Set a new max read length
     *
     * @param l new read length
     */
    public void setMaxReadLength(int l) {
        this.maxReadLength = Math.min(l, maxReadLength);
    }

    /**
     * Wrap transceive call to ISO7816 commands
     *
     * @param cmdName name of command - used for logging
     * @param cmd     command data
     * @return card response
     * @throws ReaderException on tag leaved, etc...
     */
    public byte[] transceive(String cmdName, byte[] cmd) throws ReaderException {
            byte[] response = transceiver.transceive(getClass().getSimpleName(), cmdName, cmd);
            // status bytes are not checked in transparent modes
            if (transceiver.getTagMode() != CardTransceiver.TagMode.ISO14443A_TRANSPARENT &&
                    transceiver.getTagMode() != CardTransceiver.TagMode.ISO14443B_TRANSPARENT)
                StatusChecker.checkStatus(response);
            return response;
    }

    /**
     * Update binary. For command format refer to ISO 7816-4
     *
     * @param hOffset Offset of buffer being written
     * @param lOffset Offset of buffer being written
     * @param buf     Buffer being written
     * @return the response buffer from reader.
     * @throws ReaderException
     */
    public byte[] updateBinaryPacket(byte hOffset, byte lOffset, byte[] buf) throws ReaderException {
        if (buf.length > maxWriteLength) {
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        }

        final byte[] dataCmd = new byte[4 + 1 + buf.length];

        dataCmd[0] = (byte) 0x00;
        dataCmd[1] = (byte) 0xD6;
        dataCmd[2] = hOffset;
        dataCmd[3] = lOffset;
        dataCmd[4] = (byte) buf.length;

        System.arraycopy(buf, 0, dataCmd, 5, buf.length);

        try {
            return transceive("updateBinary", dataCmd);

        } catch (Exception e) {
            e.printStackTrace();
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED);
        }
    }

    /**
     * Write to a File
     *
     * @param offset starting point of data
     * @param buf    data buffer
     * @throws ReaderException Card exceptions
     */
    public void writeBinary(int offset, byte[] buf) throws ReaderException {

        int toBeWritten = buf.length;
        int pos = 0;

        while (toBeWritten > 0) {
            int chunk = toBeWritten <= this.maxWriteLength ? toBeWritten : this.maxWriteLength;
            toBeWritten -= chunk;
            byte[] b = new byte[chunk];
            System.arraycopy(buf, pos, b, 0, chunk);
            updateBinaryPacket((byte) ((offset & 0xFF00) >> 8), (byte) (offset & 0xFF), b);
            pos += chunk;
            offset += chunk;

        }
    }
}
