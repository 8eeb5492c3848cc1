package nfc.type5;

import nfc.core.ReaderException;

/**
 * A writer interface for numbered blocks of a tag.
 * 
 */
public interface AreaWriter
{
	/**
	 * Write data to a numbered block.
	 * @param block 
	 * @param data 
	 * @throws ReaderException 
	 */
	public abstract void writeBlock(int block, byte[] data) throws ReaderException;
	
}
