package nfc.core;

/**
 * A tag whose memory is split into numbered areas (1-based).
 */
public interface AreaSource {

    int getAreaLength(int area) throws ReaderException;

    /** The area holding the given position. */
    int getAreaOfBlock(int block) throws ReaderException;
}
