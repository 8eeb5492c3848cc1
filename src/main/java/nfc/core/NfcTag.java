package nfc.core;

/**
 * Base of the tag models (Type 4, Type 5 and the products built on them): the tag's identity and
 * byte access to its memory, over a CardTransceiver. Not the transport nfc.tag.NfcTag.
 */
public abstract class NfcTag {

    public static final TagType TYPE_4 = TagType.TYPE_4;
    public static final TagType RENRIVEL = TagType.RENRIVEL;
    public static final TagType ST25TVC = TagType.ST25TVC;

    /** Whether ISO15693 requests carry the tag's UID. */
    public enum AddressMode {
        ADDRESSED,
        NON_ADDRESSED
    }

    protected CardTransceiver transceiver;
    protected String name;
    protected String description;
    /** The tag's UID, most significant byte first. */
    protected byte[] uid;
    protected TagType type;
    protected AddressMode addressMode = AddressMode.ADDRESSED;

    /** The product name shown to the user; set by whoever identified the tag. */
    public String typeName;

    public NfcTag(CardTransceiver transceiver) {
        this.transceiver = transceiver;
    }

    public abstract byte[] readBytes(int offset, int length) throws ReaderException;

    public abstract void writeBytes(int offset, byte[] data) throws ReaderException;

    public byte[] getUid() {
        return uid;
    }

    /**
     * ISO15693 request flags for this tag: high data rate, plus the address flag when addressed.
     */
    public byte getFlags() {
        return addressMode == AddressMode.ADDRESSED ? (byte) 0x22 : (byte) 0x02;
    }

    public CardTransceiver getTransceiver() {
        return transceiver;
    }

    /**
     * The product name of the tag; a tag that stores none gives its model name.
     */
    public String readProductName() throws ReaderException {
        return name;
    }

    /** Stops work running on the tag; a plain tag runs none. */
    public void stopTask() {
    }
}
