package nfc.commands;

import nfc.core.CardTransceiver;

/**
 * RF commands to be issued to a ISO15693 (Vicinity) tag using 4 byte blocks by default.
 *
 */
public class Iso15693BlockCommand extends Iso15693Reader {

    /**
     * Basic ISO15693 commands constructor for initialize parameters
     *
     * @param transceiver used to make card interaction
     * @param data        ISO15693 command
     */
    public Iso15693BlockCommand(CardTransceiver transceiver,  byte[] data) {
        this(transceiver,data, (byte) 0x22, 4 );// High data rate and Address Mode (uid) enabled ; 4 block size
    }
    /**
     * Basic ISO15693 commands constructor for initialize parameters
     *
     * @param transceiver used to make card interaction
     * @param data        ISO15693 command
     * @param flags       ISO15693 Command flags
     * @param blockSize   ISO15693 Tag block size
     */
    public Iso15693BlockCommand(CardTransceiver transceiver, byte[] data, byte flags, int blockSize) {
        super(transceiver, data, flags, blockSize);
    }
}
