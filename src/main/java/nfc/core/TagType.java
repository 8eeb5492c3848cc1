package nfc.core;

/**
 * The kind of a tag model.
 */
public enum TagType {
    TYPE_4,
    TYPE_5,
    RENRIVEL,
    ST25TVC
}
