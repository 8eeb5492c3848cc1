package nfc.core;

/**
 * An object holding cached tag data that can be told it is out of date.
 */
public interface Invalidatable {
    void invalidate();
}
