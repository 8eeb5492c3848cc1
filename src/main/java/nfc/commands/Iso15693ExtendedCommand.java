package nfc.commands;

import nfc.core.CardTransceiver;
import nfc.core.ReaderException;
import nfc.core.StatusChecker;

/**
 * For ISO15693 (vicinity) cards using the protocol format extension, with extended multi-block read and write.
 *
 */
public class Iso15693ExtendedCommand extends Iso15693VicinityCommands {

    // Reference to extension class
    private Iso15693VicinityMultiBlockIo extension;

    /**
     * Extended ISO15693 commands constructor for initialize parameters
     *
     * @param transceiver used to make card interaction
     * @param data        ISO15693 command
     */
    public Iso15693ExtendedCommand(CardTransceiver transceiver, byte[] data) {
        this(transceiver, data, (byte) 0x2A, 4);// High data rate , PROTOCOL_FORMAT_EXTENSION and Address Mode (uid)
        // enabled ; 4 block size
    }

    /**
     * Extended ISO15693 commands constructor for initialize parameters
     *
     * @param transceiver        used to make card interaction
     * @param data               ISO15693 command
     * @param flags              ISO15693 Command flags
     * @param nbrOfBytesPerBlock ISO15693 Tag block size
     */
    public Iso15693ExtendedCommand(CardTransceiver transceiver, byte[] data, byte flags, int nbrOfBytesPerBlock) {
        super(transceiver, data, flags, nbrOfBytesPerBlock);

        // Check mandatory flag
        if ((flags & 0x08) == 0) {
            StatusChecker.logError("Error! Flag PROTOCOL_FORMAT_EXTENSION is mandatory for this class");
        }

        // Make reference to re-use extended R/W
        extension = new Iso15693VicinityMultiBlockIo(transceiver, data, flags, nbrOfBytesPerBlock);
    }

    /**
     * Set the max amount of blocks addressed in a read or write operation
     *
     * @param blocks The number of blocks
     */
    public void setLength(int blocks) {
        extension.setMaxBlocksPerRead(blocks);
    }

    /**
     * Extended multi-block read, at most the set length of blocks per command
     */
    public byte[] readBytes(int address, int len, byte flags, byte[] uid) throws ReaderException {
        return extension.readBytes(address, len, flags, uid);
    }

    /**
     * Extended write of the blocks holding the bytes
     */
    public void writeBytes(int address, byte[] data, byte flags, byte[] uid) throws ReaderException {
        extension.writeBytes(address, data, flags, uid);
    }

}
