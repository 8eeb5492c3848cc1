package nfc.core;

/**
 * A tag holding several files, each with a current and a maximum size.
 */
public interface FileSizeReader {

    int getFileSize(int index) throws ReaderException;

    int getFileMaxSize(int index) throws ReaderException;
}
