package nfc.commands;

import nfc.core.CardTransceiver;
import nfc.core.ReaderException;

/**
 * Basic ISO 7816-4 command set containing file-related commands using extended APDUs.
 *
 */
public class Iso7816ExtendedCommands extends Iso7816FileCommands {
    /**
     * Constructor for default initialize parameters
     *
     * @param tr              base transceiver for sending commands to tag
     * @param maxReadLength   Maximum number of bytes for read commands
     * @param maxWriteLength  Maximum number of bytes for write commands
     */
    public Iso7816ExtendedCommands(CardTransceiver tr, int maxReadLength, int maxWriteLength) {
        super(tr, maxReadLength, maxWriteLength);
    }

    /**
     * Extended Read binary.
     *
     * @param hOffset Offset of content being read
     * @param lOffset Offset of content being read
     * @param len     Size of content being read
     * @return the byte buffer read of len bytes starting from offset
     * @throws ReaderException
     */
    public byte[] extendedReadBinaryPacket(byte hOffset, byte lOffset, byte len)
            throws ReaderException {

        byte[] dataCmd = new byte[5];
        dataCmd[0] = (byte) 0xA2;// CLA
        dataCmd[1] = (byte) 0xB0;// INS
        dataCmd[2] = hOffset;// P1
        dataCmd[3] = lOffset;// P2
        dataCmd[4] = len;// P3
        try {
            return transceive("extendedReadBinary", dataCmd);

        } catch (Exception e) {
            e.printStackTrace();
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED);
        }
    }

    /**
     * Extended read binary file.
     *
     * @param offset starting point of data
     * @param len    number of byte to be read
     * @return array of byte with the requested data
     * @throws ReaderException CMD Failed
     */
    public byte[] extendedReadBinary(int offset, int len) throws ReaderException {
        int i = offset;
        int residual = len;
        byte[] ret = null;
        byte[] r;

        while (residual > 0) {
            int chunk = residual <= this.maxReadLength ? residual : this.maxReadLength;
            r = extendedReadBinaryPacket((byte) ((i & 0xFF00) >> 8), (byte) (i & 0xFF),
                    (byte) (chunk & 0xFF));
            if (ret == null)
                ret = new byte[len];
            System.arraycopy(r, 0, ret, i - offset, r.length - 2);// exclude sw1-sw2

            residual -= chunk;
            i += chunk;
        }
        return ret;

    }

}
