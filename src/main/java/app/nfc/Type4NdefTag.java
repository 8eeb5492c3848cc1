/*
 * Adds an NDEF file, an extended-length reader and a VerifyCommand write channel to the type 4A
 * tag. The reader is sized from the CC file's max Le and Lc. Reads select a file and then go
 * through the extended reader, while writes go through transmitCommand. Multi-step operations hold
 * Iso7816FileCommands.lock, which is reentrant, so nested calls do not block. The NDEF file is
 * registered with the notifier, so invalidate() marks it dirty along with the CC file.
 */
package app.nfc;

import nfc.core.CardTransceiver;
import nfc.core.NfcTag;
import nfc.core.ReaderException;

import nfc.commands.Iso7816ExtendedCommands;
import nfc.commands.Iso7816FileCommands;
import nfc.commands.VerifyCommand;

/**
 * NFC ISO/IEC 14443-4 A or B NDEF tag
 *
 */
public class Type4NdefTag extends Type4ATag
{
	protected NdefFile ndefFile;
	protected Iso7816ExtendedCommands ndefReader;
	protected VerifyCommand tagChannel;

	public Type4NdefTag(CardTransceiver transceiver, byte[] uid) throws ReaderException
	{
		super(transceiver, uid);

		// getMaxLe and getMaxLc load the CC file from the card during construction.
		ndefReader = new Iso7816ExtendedCommands(transceiver, getMaxLe(), getMaxLc());
		tagChannel = new VerifyCommand( transceiver);

		ndefFile = new NdefFile(apduChannel);
		type = NfcTag.TYPE_4;

		notifier.add( ndefFile);
	}

	@Override
	public byte[] readBytes(int offset, int length) throws ReaderException
	{
		synchronized(Iso7816FileCommands.lock)
		{
			// Always targets the first file listed in the CC file.
			int fileId = ccFile.getFirstFileId();
			selectFile( fileId);
			return ndefReader.extendedReadBinary(offset, length);
		}
	}

	@Override
	public int getMaxDataSize()
	{
		// Reports the current NDEF message length rather than the CC file's maximum file size,
		// which is what the base class returns.
		return ndefFile.getMessageLength();
	}

	@Override
	public byte[] readFileBytes(int fileId, int offset, int length) throws ReaderException {
		synchronized(Iso7816FileCommands.lock)
		{
		    selectFile(fileId);
			return ndefReader.extendedReadBinary(offset, length);
		}
	}

	public byte[] writeThenRead(int fileId, int offset, int length, byte[] bytes) throws ReaderException {
		synchronized(Iso7816FileCommands.lock)
		{
			// selectAndWrite selects the file again, then the read follows the write on that same
			// file.
			selectFile(fileId);
			selectAndWrite(fileId, bytes);
			return ndefReader.extendedReadBinary(offset, length);
		}
	}

	public void transmitCommand(byte cla, byte p1, byte p2, byte[] bytes) throws ReaderException
	{
		tagChannel.verify(cla, p1, p2, bytes);
	}

	public void selectAndWrite(int fileId, byte[] bytes) throws ReaderException {
		synchronized(Iso7816FileCommands.lock)
		{
			selectFile(fileId);
			writeData(bytes);
		}
	}

	public void writeData(byte[] data) throws ReaderException
	{
		// Sends a verify with CLA 0, P1 0 and P2 1, carrying the data as its payload. No select
		// happens here, so callers select first, as selectAndWrite does.
		transmitCommand((byte) 0, (byte) 0, (byte) 1, data);
	}
}
