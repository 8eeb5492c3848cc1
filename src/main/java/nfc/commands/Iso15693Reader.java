/*
 * Forwards byte reads, byte writes and the multi-block support and size settings to one
 * Iso15693MultiBlockIo, built with the same transceiver, uid, flags and block length.
 */
package nfc.commands;

import nfc.core.CardTransceiver;
import nfc.core.ReaderException;

public class Iso15693Reader extends Iso15693Command {

    protected Iso15693RawCommands commands;
    private Iso15693MultiBlockIo blockIo;

    public Iso15693Reader(CardTransceiver transceiver, byte[] uid) {
        // default request flags
        this(transceiver, uid, (byte) 34, 4);
    }

    public Iso15693Reader(CardTransceiver transceiver, byte[] uid, byte flags, int blockLen) {
        super(transceiver, uid, flags, blockLen);
        commands = new Iso15693RawCommands(transceiver, uid, flags, blockLen);
        // blockIo keeps its own learned support state and buffer, so settings made here affect
        // every later read and write through this reader.
        blockIo = new Iso15693MultiBlockIo(transceiver, uid, flags, blockLen);
    }

    public byte[] readBytes(int address, int len, byte flags, byte[] uid) throws ReaderException {
        return blockIo.readBytes(address, len, flags, uid);
    }

    public void setReadSupported(boolean isSupported) {
        blockIo.setReadSupported(isSupported);
    }

    public void setWriteSupported(boolean isSupported) {
        blockIo.setWriteSupported(isSupported);
    }

    public void setMaxBlocksPerRead(int maxBlocksPerRead) {
        blockIo.setMaxBlocksPerRead(maxBlocksPerRead);
    }

    public void writeBytes(int address, byte[] data, byte flags, byte[] uid) throws ReaderException {
        blockIo.writeBytes(address, data, flags, uid);
    }
}
