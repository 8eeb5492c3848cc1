package nfc.commands;

import nfc.core.ByteUtils;
import nfc.core.CardTransceiver;
import nfc.core.StatusChecker;
import nfc.core.ReaderException;

/**
 * Base class for RF commands to be issued to a ISO15693 (Vicinity) tag.
 *
 */
public class Iso15693Command {

    /**
     * Actual Transceiver
     */
    protected CardTransceiver transceiver;

    /**
     * ISO15693 Command
     */
    protected byte[] data;

    /**
     * ISO15693 Command flags
     */
    protected byte flags = (byte) 0x22;// High data rate and Address Mode (uid) enabled

    /**
     * ISO15693 Tag block size
     */
    protected int blockLen;

    /**
     * Internal representation for an Iso15693Command
     *
     * @param transceiver used to make card interaction
     * @param data        ISO15693 command
     * @param flags       ISO15693 Command flags
     * @param blockSize   ISO15693 Tag block size
     */
    public Iso15693Command(CardTransceiver transceiver, byte[] data, byte flags, int blockSize) {
        this.transceiver = transceiver;
        setData(data);
        this.flags = flags;
        this.blockLen = blockSize;
        if (blockSize == 0) {
            StatusChecker.logError("Error! Invalid nbrOfBytesPerBlock");
        }
    }

    /**
     * Copy card UID reversing the byte order ( LSB first )
     *
     * @param dest   vector where UID will be copied
     * @param index  position after flags/Optional fields in the destination buffer
     * @param source source UID ( MSB first )
     * @throws ReaderException
     */
    protected void copyUid(byte[] dest, int index, byte[] source) throws ReaderException {

        if (source == null || source.length != 8) {
            throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
        }

        byte[] sourceInversed = ByteUtils.reversed(source);
        System.arraycopy(sourceInversed, 0, dest, index, 8);
    }

    /**
     * Check the response received from card
     *
     * @param response response comes from card
     * @throws ReaderException
     */
    protected void checkResponse(byte[] response) throws ReaderException {
        // check if error flag is on.
        if (response != null) {
            if (response[0] != 0) {
                if (response.length < 2) {
                    throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED, response);
                } else {
                    throwErrorCode(response);
                }
            }
        }
    }

    /**
     * Get error code from the response
     *
     * @param response response comes from card
     * @throws ReaderException
     */
    protected void throwErrorCode(byte[] response) throws ReaderException {
        final byte error = response[1];

        if (error == 0x01) {
            throw new ReaderException(ReaderException.ErrorCode.ISO15693_CMD_NOT_SUPPORTED, response);
        } else if (error == 0x02) {
            throw new ReaderException(ReaderException.ErrorCode.ISO15693_CMD_NOT_RECOGNIZED, response);
        } else if (error == 0x03) {
            throw new ReaderException(ReaderException.ErrorCode.ISO15693_CMD_OPTION_NOT_SUPPORTED, response);
        } else {
            switch (error) {
                case 0x0F:
                    throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED, response);
                case 0x10:
                    throw new ReaderException(ReaderException.ErrorCode.ISO15693_BLOCK_NOT_AVAILABLE, response);
                case 0x11:
                    throw new ReaderException(ReaderException.ErrorCode.ISO15693_BLOCK_ALREADY_LOCKED, response);
                case 0x12:
                    throw new ReaderException(ReaderException.ErrorCode.ISO15693_BLOCK_IS_LOCKED, response);
                case 0x13:
                    throw new ReaderException(ReaderException.ErrorCode.ISO15693_BLOCK_PROGRAMMING_FAILED, response);
                case 0x14:
                    throw new ReaderException(ReaderException.ErrorCode.ISO15693_BLOCK_LOCKING_FAILED, response);
                case 0x15:
                    throw new ReaderException(ReaderException.ErrorCode.ISO15693_BLOCK_PROTECTED, response);
                default:
                    throw new ReaderException(ReaderException.ErrorCode.INVALID_ERROR_CODE, response);
            }
        }
    }

    /**
     * Get flags
     *
     * @return ISO15693 Command flags
     */
    public byte getFlags() {
        return flags;
    }

    /**
     * Length of the request sent to card
     *
     * @param flags ISO15693 Command flags
     * @return length of buffer
     */
    protected int getRequestLength(byte flags) {

        if (isAddressFlagSet(flags)) {
            return 11;
        } else {
            return 3;
        }
    }

    /**
     * Length of a request's header: flags, command and, with the address flag, the UID
     *
     * @param flags ISO15693 Command flags
     * @return length of the header
     */
    protected int getHeaderLength(byte flags) {

        if (isAddressFlagSet(flags)) {
            return 2 + 8;
        } else {
            return 2 + 0;
        }
    }

    /**
     * Return a transceiver object
     *
     * @return transceiver object
     */
    public CardTransceiver getTransceiver() {
        return transceiver;
    }

    /**
     * Return ISO15693 command
     *
     * @return ISO15693 command
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Set ISO15693 Command flags
     *
     * @param flags ISO15693 Command flags
     */
    public void setFlags(byte flags) {
        this.flags = flags;
    }

    /**
     * Set ISO15693 Command
     *
     * @param data ISO15693 command
     */
    public void setData(byte[] data) {
        if (data != null) {
            this.data = data.clone();
        }
    }

    /**
     * Send and receive data from card
     *
     * @param cmdName commands to be issued
     * @param cmd     data to send to card
     * @throws ReaderException
     */
    public byte[] transceive(String cmdName, byte[] cmd) throws ReaderException {
        try {
            byte[] response = transceiver.transceive(getClass().getSimpleName(), cmdName, cmd);

            checkResponse(response);
            return response;
        } catch (ReaderException ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED);
        }
    }

    /**
     * Check if flag bit 0x20 is set
     *
     * @param flags ISO15693 Command flags
     * @return true if the flag bit 0x20 is set
     */
    protected boolean isAddressFlagSet(byte flags) {
        // Address flag (0x20): the uid is part of the frame
        return ((flags & 0x20) == 0x20);
    }

}
