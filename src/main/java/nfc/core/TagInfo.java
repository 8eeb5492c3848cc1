package nfc.core;

/**
 * Technology-level tag information.
 */
public class TagInfo {

    /** The NFC Forum tag type or RF technology of a tag, as seen from Android's tech list. */
    public enum TagType {
        NFC_TAG_TYPE_UNKNOWN,
        NFC_TAG_TYPE_1,
        NFC_TAG_TYPE_2,
        NFC_TAG_TYPE_3,
        NFC_TAG_TYPE_4A,
        NFC_TAG_TYPE_4B,
        NFC_TAG_TYPE_A,
        NFC_TAG_TYPE_B,
        NFC_TAG_TYPE_F,
        NFC_TAG_TYPE_V
    }
}
