/*
 * Reads the NDEF file, whose first two bytes hold a big-endian message length followed by the
 * message. It caches the message and length under the same cached/dirty scheme as the CC file.
 * Subclasses receive each freshly read message through onLoaded. @SneakyThrows lets readMessage
 * throw ReaderException without declaring it.
 */
package app.nfc;

import nfc.core.ByteUtils;
import nfc.core.Invalidatable;
import nfc.core.ReaderException;

import nfc.commands.Iso7816FileCommands;

import lombok.SneakyThrows;

import java.util.Arrays;

/**
 * The Ndef File
 * 
 *
 */
public class NdefFile extends FileAccess implements Invalidatable
{
	protected byte[] scratch = new byte[7];
	protected int dataLength;

	protected byte dataFlags;
	protected byte[] messageBytes;
	protected boolean cached = true;
	protected boolean dirty = true;
	
	public NdefFile( Iso7816FileCommands contactless)
	{
		// NDEF file identifier
		super( contactless, 0xE101);
	}

	@Override
	public void invalidate()
	{
		dirty = true;
	}
	
	protected void ensureLoaded()
	{
		// With caching off, every call re-reads, and messageBytes is not stored.
		if (!isCached())
			onLoaded(readMessage());
		else if (!isClean())
			reload();
	}

	public int getMessageLength()
	{
		ensureLoaded();
		return dataLength;
	}

	public boolean isCached()
	{
		return cached;
	}
	
	public boolean isClean()
	{
		return !dirty;
	}
	
	protected void onLoaded( byte[] ndefBytes)
	{}

	@SneakyThrows
	public byte[] readMessage()
	{
		byte[] ndefMsg = null;
		if( !cached || dirty )
		{
			try
			{
				synchronized(Iso7816FileCommands.lock)
				{
					// readLength selects the file, so it stays inside the lock together with the
					// content read.
					int len = readLength();
					
					if( len > 0)
						// the message follows its 2-byte length
						ndefMsg = card.readBinary(2, len);
				}

				// A zero length means no read was made, so null is returned.
				if( ndefMsg == null)
					return null;
				
				return Arrays.copyOfRange(ndefMsg, 0, ndefMsg.length);
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				throw new ReaderException( ReaderException.ErrorCode.CMD_FAILED);
			}
		}
		else
			return messageBytes;
	}
	
	public int readLength() throws ReaderException
	{				
		// When cached and clean, this returns the stored length without touching the card.
		if( !cached || dirty )
		{
			synchronized(Iso7816FileCommands.lock)
			{
				try
				{
					selectFile();
					byte[] readLng = card.readBinaryChunk((byte)0, (byte)0, (byte)2);
				
					// For example, bytes 0x01 0x2C give 256 + 44 = 300.
					dataLength = ByteUtils.toUnsigned(readLng[0]) << 8;
					dataLength += ByteUtils.toUnsigned(readLng[1]);
				}
				catch( Exception ex)
				{
					ex.printStackTrace();
					throw new ReaderException( ReaderException.ErrorCode.CMD_FAILED);
				}
			}
		}

		return dataLength;
	}
	
	public void reload()
	{
		if( isCached() )
		{
			invalidate();
			byte[] msg = readMessage();
			
			// Dirty is cleared only when a message came back, so a zero-length file is re-read on
			// every getMessageLength call.
			if( msg != null)
			{
				messageBytes = msg;
				onLoaded(msg);
				dirty = false;
			}
		}
	}
}
