package nfc.core;

/**
 * Sends raw command frames to a tag and hands back its raw response.
 */
public interface CardTransceiver {

    /**
     * How transceive handles a command: sent (NORMAL, SILENT without logging), recorded,
     * evaluated without sending, or passed through without status checks (TRANSPARENT).
     */
    enum TagMode {
        NORMAL,
        SILENT,
        EVAL,
        EVAL_RECORD,
        RECORD,
        ISO14443A_TRANSPARENT,
        ISO14443B_TRANSPARENT
    }

    byte[] transceive(Object logger, String cmdName, byte[] cmd) throws ReaderException;

    TagMode getMode();

    void setMode(TagMode mode);

    int getMaxTransceiveLength();

    int getMaxRecordLength();

    byte getStatusCode(byte[] data);

    byte getDefaultFlags(byte[] data);

    byte getFlagByte(byte[] data);

    TagInfo.TagType getTagType(byte[] data);

    void setTimeout(int timeout);

    default TagMode getTagMode() {
        return getMode();
    }

    /** Longest frame the transport sends or receives in one exchange. */
    default int maxFrameLength() {
        return getMaxTransceiveLength();
    }

    /** Longest data part of one write. */
    default int maxWriteLength() {
        return getMaxRecordLength();
    }
}
