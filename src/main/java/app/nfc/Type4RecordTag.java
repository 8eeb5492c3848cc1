/*
 * Presents CC file entries as records numbered from 1. Current file sizes are not supported, and
 * maximum sizes are looked up by file ID.
 */
package app.nfc;

import nfc.core.CardTransceiver;
import nfc.core.FileSizeReader;
import nfc.core.ReaderException;

/**
 * Version of {@link Type4NdefTag} that support multiple records
 *
 */
public class Type4RecordTag extends Type4NdefTag implements FileSizeReader
{
	public Type4RecordTag(CardTransceiver transceiver, byte[] uid) throws ReaderException
	{
		super(transceiver, uid);
	}

	protected boolean isValidIndex( int fileIndex)
	{
		// With three CC entries, indices 1 to 3 pass and 0 fails.
		return fileIndex >= 1 && fileIndex <= getRecordCount();
	}

	@Override
	public int getFileSize(int index) throws ReaderException
	{
		throw new ReaderException(ReaderException.ErrorCode.NOT_SUPPORTED);
	}

	@Override
	public int getFileMaxSize(int fileIndex) throws ReaderException
	{
		if( isValidIndex( fileIndex))
			return getFileMaxSizeById(fileIndex);

		throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
	}

	public int getRecordCount()
	{
		// May trigger a CC file load, with errors passed through by SneakyThrows.
		return readRecordCount();
	}
	
}
