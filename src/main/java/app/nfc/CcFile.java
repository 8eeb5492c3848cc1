/*
 * Reads and caches the capability container file. It first reads a two-byte length, then the whole
 * file, then parses a 7-byte header of length, mapping version, max Le and max Lc, followed by
 * 8-byte file entries. Each getter calls ensureLoaded. With caching off that re-reads every time;
 * with caching on it reloads only while dirty. invalidate() just sets dirty, so the next getter
 * fetches again. Card access is serialized on Iso7816FileCommands.lock.
 */
package app.nfc;

import nfc.core.ByteUtils;
import nfc.core.Invalidatable;
import nfc.core.ReaderException;

import nfc.commands.Iso7816FileCommands;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Capability Container File.
 * 
 */
public class CcFile extends FileAccess implements Invalidatable
{
	protected List<FileEntry> fileEntries;
	protected int ccLength;	
	protected byte mappingVersion;
	protected int maxLe;
	protected int maxLc; //max bytes for CAPDU
	/**
	 * cached and dirty both start true, so the first getter goes through reload.
	 */
	protected boolean cached = true;
	protected boolean dirty = true;
	protected byte[] rawData;
	
	public CcFile(Iso7816FileCommands apduChannel)
	{
		// CC file identifier
		super(apduChannel, 0xE103);
	}

	@Override
	public void invalidate()
	{
		dirty = true;
	}
	
	private void ensureLoaded() throws ReaderException
	{
		if (!isCached())
			parseCcFile(readCcBytes());
		else if (!isClean())
			reload();
	}

	public FileEntry findFileEntry( int fileId) throws ReaderException
	{
		// getFileCount loads the file first, so fileEntries is populated before the scan. The
		// first matching entry wins.
		for (int i = 0, size = getFileCount(); i < size; ++i)
		{
			FileEntry entry = fileEntries.get(i);
			if (entry.getFileId() == fileId)
				return entry;
		}
		throw new ReaderException(ReaderException.ErrorCode.INVALID_CCFILE);
	}

	public int getMaxLe() throws ReaderException
	{
		ensureLoaded();
		return maxLe;
	}

	public int getMaxLc() throws ReaderException
	{
		ensureLoaded();
		return maxLc;
	}

	public int getFileCount() throws ReaderException
	{
		ensureLoaded();
		return fileEntries.size();
	}

	public int getFirstFileId() throws ReaderException
	{
		ensureLoaded();

		if (fileEntries.size() > 0)
			return getFileEntry(0).getFileId();
		else
			throw new ReaderException(ReaderException.ErrorCode.INVALID_CCFILE);
	}
	
	public FileEntry getFileEntry(int fileIndex) throws ReaderException
	{
		ensureLoaded();

		if( fileIndex >= fileEntries.size())
			throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);

		return fileEntries.get(fileIndex);
	}

	public boolean isCached()
	{
		return cached;
	}
	
	public boolean isClean()
	{
		return !dirty;
	}
	
	/**
	 * @param ccFileData raw contents of the CC file
	 */
	protected void parseCcFile( byte[] ccFileData)
	{
		ByteBuffer buffer = ByteBuffer.wrap(ccFileData);

		// All header numbers are big-endian 16-bit values, read in order: length, version byte,
		// max Le, max Lc.
		ccLength = ByteUtils.toUnsigned( buffer.get()) << 8;
		ccLength += ByteUtils.toUnsigned( buffer.get());

		mappingVersion = buffer.get();
		maxLe = ByteUtils.toUnsigned( buffer.get()) << 8;
		maxLe += ByteUtils.toUnsigned( buffer.get());

		maxLc = ByteUtils.toUnsigned( buffer.get()) << 8;
		maxLc += ByteUtils.toUnsigned( buffer.get());

		if( fileEntries == null)
			fileEntries = new ArrayList<FileEntry>();

		// Clearing makes a reparse replace the old entries rather than append to them.
		fileEntries.clear();

		// File Entries
		byte[] fileEntryData = new byte[8];
		// Takes 8-byte entries while at least 8 bytes remain. A 22-byte file yields one entry, and
		// its last 7 bytes are ignored.
		while (buffer.limit() - buffer.position() > fileEntryData.length - 1)
		{
			buffer.get(fileEntryData, 0, fileEntryData.length);

			fileEntries.add(FileEntry.parse(fileEntryData));
		}

		// array() is the wrapped input itself, so rawData aliases ccFileData. ccLength then
		// becomes the actual byte count instead of the header value.
		this.rawData = buffer.array();
		this.ccLength = this.rawData.length;
	}
	
	public byte[] readCcBytes() throws ReaderException
	{		
		byte[] ccFileBytes = null;
		
		if( !cached || dirty )
		{
			try
			{
				synchronized(Iso7816FileCommands.lock)
				{
					// The length read selects the file, so length and content reads share one lock
					// hold and no other select can come between them.
					int len = readCcLength();
					
					if( len > 0)
						ccFileBytes = card.readBinary(0, len);
				}
					
				if( ccFileBytes != null)				
					return Arrays.copyOfRange(ccFileBytes, 0, ccFileBytes.length);
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				throw new ReaderException( ReaderException.ErrorCode.CMD_FAILED);
			}
		}
		else
			return rawData;
		
		// Reached when the length is 0, so callers get null.
		return null;
	}
	
	public int readCcLength() throws ReaderException
	{				
		if( !cached || dirty )
		{
			byte[] data = null;
			// Reset first so that a rejected length reads as 0.
			ccLength = 0;
		
			synchronized(Iso7816FileCommands.lock)
			{
				selectFile();
				data = card.readBinaryChunk((byte)0, (byte)0, (byte)2);
			}

			// A length is accepted only when its high byte is zero, so the result is data[1].
			// Otherwise 0 is returned and readCcBytes yields null.
			if( data[0] == 0 )
			{
				ccLength = ByteUtils.toUnsigned(data[0]) << 8;
				ccLength += ByteUtils.toUnsigned(data[1]);
			}
		}
		
		return ccLength;
	}
	
	public void reload() throws ReaderException
	{
		if( isCached() )
		{
			// Marking dirty forces readCcBytes to go to the card instead of returning rawData.
			invalidate();
			byte[] data = readCcBytes();
			
			if( data != null)
			{
				parseCcFile(data);
				// Dirty is cleared only when data arrived; an empty file stays dirty and is
				// retried by the next getter.
				dirty = false;
			}
		}
	}

}
