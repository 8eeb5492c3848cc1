package nfc.core;

/**
 * An object holding cached tag data that can be flagged for a refresh.
 */
public interface Refreshable {
    void markDirty();
}
