package nfc.type5;

import java.util.Arrays;

/**
 * A generic memory storage type to cache data in a set block form.
 */
public class MemoryBuffer 
{
	public byte[] blockMask;
	public byte[] data;
	
	/**
	 * Generic constructor allocating a storage buffer.
	 */
	public MemoryBuffer(int blocks, int blockSize)
	{
	    blockMask = new byte[blocks];
		// Data holds blocks times blockSize zero bytes, e.g. 4 blocks of 4 bytes gives 16.
		data = new byte[blocks * blockSize];
		// Every block starts with mask value 0xFF.
		Arrays.fill(blockMask, (byte)0xFF);
	}
	
}
