/*
 * Binds one file ID to the shared command channel. Reads and writes select the file and then
 * transfer it while holding Iso7816FileCommands.lock, so no other select can slip in between.
 */
package app.nfc;

import nfc.core.ReaderException;

import nfc.commands.Iso7816FileCommands;

/**
 * Provides access to the binary data of a file
 *
 */
public class FileAccess
{
    protected Iso7816FileCommands card;
    protected int fileId;

    public FileAccess(Iso7816FileCommands contactless, int fileId)
    {
        this.card = contactless;
        this.fileId = fileId;
    }

    public byte[] readBytes(int offset, int length) throws ReaderException
    {
    	synchronized(Iso7816FileCommands.lock)
    	{
	        card.selectFile(fileId);
	        return card.readBinary(offset, length);
    	}
    }

    public byte[] selectFile() throws ReaderException
    {
        synchronized(Iso7816FileCommands.lock)
        {
        	try
        	{
        		// Activates the mapping before selecting; only FILE_APPLICATION_NOT_SUPPORTED is
        		// swallowed, and other errors propagate.
        		card.activateMapping();
        	}
        	catch( ReaderException e)
        	{
        		// only an unsupported file application is tolerated here
        		if( !e.getErrorCode().equals(ReaderException.ErrorCode.FILE_APPLICATION_NOT_SUPPORTED))
        			throw e;
        	}
        }

        // This select runs after the lock is released and returns the card's select response.
        return card.selectFile(fileId);
    }

    public void writeBytes(int offset, byte[] data) throws ReaderException
    {
    	synchronized(Iso7816FileCommands.lock)
    	{
        	card.selectFile(fileId);
        	card.writeBinary(offset, data);
    	}
    }
}
