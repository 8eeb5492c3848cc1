package nfc.commands;

import nfc.core.CardTransceiver;
import nfc.core.ReaderException;

/**
 * An ST ISO15693 device: the raw commands plus ST's custom commands, which carry the
 * manufacturer code 0x02 after the command code: [flags, command, 0x02, (UID), parameters].
 */
public class Iso15693Device extends Iso15693RawCommands {

    /** IC manufacturer code of STMicroelectronics. */
    public static final byte ST_MANUFACTURER_CODE = 0x02;

    public static final byte READ_CONFIGURATION = (byte) 0xA0;
    public static final byte WRITE_PASSWORD = (byte) 0xB1;
    public static final byte GET_RANDOM_NUMBER = (byte) 0xB4;
    /** Read of the product name a RENRIVEL tag stores; the code is not fixed by any caller. */
    public static final byte READ_NAME = (byte) 0xAB;

    private final Iso15693ExtendedCommand extendedCommand;

    public Iso15693Device(CardTransceiver transceiver, byte[] uid) {
        super(transceiver, uid);
        extendedCommand = new Iso15693ExtendedCommand(transceiver, uid);
    }

    /** A custom command frame with this object's UID. */
    protected byte[] customRequest(byte flags, byte command, byte[] params) throws ReaderException {
        return request(flags, command, new byte[]{ST_MANUFACTURER_CODE}, getData(), params);
    }

    public Iso15693ExtendedCommand getExtendedCommand() {
        return extendedCommand;
    }

    /**
     * Read Configuration of the register at a pointer.
     *
     * @return [response flags, value low byte first]
     */
    public byte[] readRegister(byte pointer) throws ReaderException {
        return transceive("readConfiguration", customRequest(getFlags(), READ_CONFIGURATION, new byte[]{pointer}));
    }

    /**
     * Read Configuration of the register at an address of a bank (feature).
     *
     * @return [response flags, value low byte first]
     */
    public byte[] readRegisterExtended(byte bank, byte address) throws ReaderException {
        return transceive("readConfiguration", customRequest(getFlags(), READ_CONFIGURATION, new byte[]{bank, address}));
    }

    /**
     * Write Password of a sector password (1 to 3).
     *
     * @return first byte of the response
     */
    public byte writeSector(byte sector, byte[] data) throws ReaderException {
        return writePassword(sector, data, getFlags(), transceiver);
    }

    /**
     * Write Single Block with this object's flags and UID.
     */
    public byte write(byte blockNumber, byte[] data) throws ReaderException {
        return writeBlock(blockNumber, data, getFlags(), getData());
    }

    /**
     * Get Random Number. Its two bytes mask a password sent next (each password byte XOR the
     * random byte of the same parity). The block number is not sent: the random number
     * serves any password.
     *
     * @return [response flags, random low byte, random high byte]
     */
    public byte[] getRandomNumber(byte blockNumber, byte flags) throws ReaderException {
        return transceive("getRandomNumber", customRequest(flags, GET_RANDOM_NUMBER, null));
    }

    /**
     * Get Random Number with the given request flags; the reply comes through this device's
     * transceiver, the one the tag passes.
     *
     * @return [response flags, random low byte, random high byte]
     */
    public byte[] getRandomNumber(byte flags, CardTransceiver tagTransceiver) throws ReaderException {
        return getRandomNumber((byte) 0, flags);
    }

    /**
     * Write Password of a password number, the password masked with the last random number.
     *
     * @return first byte of the response
     */
    public byte writePassword(byte passwordNumber, byte[] maskedPassword, byte flags, CardTransceiver tagTransceiver) throws ReaderException {
        return transceive("writePassword",
                customRequest(flags, WRITE_PASSWORD, concat(new byte[]{passwordNumber}, maskedPassword)))[0];
    }

    /**
     * Write Password of an area, the data masked with the random number read before. The
     * password byte (whose random number masked the data) is not sent.
     *
     * @return first byte of the response
     */
    public byte writeSecured(byte area, byte[] maskedData, byte password, byte flags) throws ReaderException {
        return writePassword(area, maskedData, flags, transceiver);
    }

    /**
     * Reads the product name: [response flags, name in UTF-8], sent with requestFlags; the tag's
     * own flags are not sent.
     */
    public byte[] readName(byte requestFlags, byte tagFlags) throws ReaderException {
        return transceive("readName", customRequest(requestFlags, READ_NAME, null));
    }
}
