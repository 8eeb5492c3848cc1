/*
 * Base for ISO 14443-4 tags. It builds an APDU file channel, reads the CC file to set the
 * channel's read and write limits, and sends offset reads and writes to the CC file's first entry
 * through a FileAccess. A Notifier collects invalidatable files, so invalidate() marks every
 * registered file dirty. The constructor order matters because the CC file is read through the
 * channel it then reconfigures.
 */
package app.nfc;

import nfc.core.ByteUtils;
import nfc.core.CardTransceiver;
import nfc.core.Invalidatable;
import nfc.core.NfcTag;
import nfc.core.Notifier;
import nfc.core.ReaderException;
import nfc.core.StatusChecker;

import nfc.commands.Iso7816FileCommands;

import java.util.Arrays;
import java.util.LinkedHashMap;

import lombok.SneakyThrows;

/**
 * Base class for ISO 14443-4 tags
 *
 */
public class Type4Tag extends NfcTag implements Invalidatable
{
	protected Iso7816FileCommands apduChannel;
	protected CcFile ccFile;
	protected Notifier notifier;
	protected LinkedHashMap<Integer, Object> cache;

	public Type4Tag(CardTransceiver transceiver, byte[] uid) throws ReaderException
	{
		super(transceiver);

		name = "NFC type4 tag";
		description = "NFC type4 - ISO/IEC 14443A/B";

		// Starts with 246-byte limits so the CC file can be read before its own limits are known.
		apduChannel = new Iso7816FileCommands(transceiver, 256 - 10, 256 - 10);
		ccFile = new CcFile(apduChannel);

		// getMaxLe loads the CC file through the channel above, and its values replace the initial
		// 246.
		apduChannel.setMaxReadLength(getMaxLe());
		apduChannel.setMaxWriteLength(getMaxLc());
		// Copies the array so later changes to the caller's array do not alter uid.
		this.uid = Arrays.copyOf( uid, uid.length);
		notifier = new Notifier();

		notifier.add( ccFile);

		cache = new LinkedHashMap<>();
	}

	@Override
	public void invalidate()
	{
		notifier.invalidateAll();
	}

	@Override
	public byte[] readBytes(int offset, int length) throws ReaderException
	{
		// The lock spans the lookup and the transfer; FileAccess takes it again, which is allowed
		// because it is reentrant.
		synchronized(Iso7816FileCommands.lock)
		{
			int fileId = ccFile.getFirstFileId();
			return readFileBytes( fileId, offset, length);
		}
	}

	@Override
	public void writeBytes(int offset, byte[] data) throws ReaderException
	{
		synchronized(Iso7816FileCommands.lock)
		{
			int fileId = ccFile.getFirstFileId();
			writeFileBytes( fileId, offset, data);
		}
	}

	public FileEntry getFileEntry( int fileId) throws ReaderException 
	{ return ccFile.findFileEntry(fileId); }


	public int getMaxLe() throws ReaderException
	{ return ccFile.getMaxLe(); }
	
	public int getMaxLc() throws ReaderException
	{ return ccFile.getMaxLc();	}	
	
	public int getFileMaxSizeById( int fileId) throws ReaderException 
	{ return ccFile.findFileEntry(fileId).getMaxFileSize(); }
	
	/**
	 * Uses the maximum size of the first file entry.
	 */
	public int getMaxDataSize() throws ReaderException
	{ return ccFile.findFileEntry(getCurrentFileId()).getMaxFileSize(); }

	@SneakyThrows
	public int readRecordCount() {
		return ccFile.getFileCount();
	}
	
	public int getCurrentFileId() throws ReaderException 
	{ return ccFile.getFirstFileId(); }
	
	public byte[] readFileBytes( int fileId, int offset, int length) throws ReaderException
	{
		// A fresh FileAccess holds only the channel and the ID, so one per call is enough.
		FileAccess access = new FileAccess( apduChannel, fileId);
		return access.readBytes(offset, length);
	}
	
	public byte[] selectFile( int fileId) throws ReaderException
	{
		byte[] selectedFile = apduChannel.selectFile(fileId);
		StatusChecker.log("File 0x" + ByteUtils.toHex(fileId) + " is now selected");
		
		return selectedFile;
	}
	
	public void writeFileBytes( int fileId, int offset, byte[] data) throws ReaderException
	{
		FileAccess access = new FileAccess( apduChannel, fileId);
		access.writeBytes(offset, data);
	}
	
}
