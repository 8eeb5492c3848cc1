package nfc.commands;

/**
 * Frame kinds handed to CardTransceiver.transceive as its logger; the name becomes the log tag.
 */
public final class FrameTypes {

    public static final String ISO14443A_STANDARD_FRAME = "ISO14443A_STANDARD_FRAME";

    private FrameTypes() {
    }
}
