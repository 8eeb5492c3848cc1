package nfc.type5;

import nfc.commands.Iso15693BlockCommand;
import nfc.commands.Iso15693RawCommands;
import nfc.commands.Iso15693Reader;
import nfc.commands.Iso15693VicinityCommands;
import nfc.core.CardTransceiver;
import nfc.core.NfcTag;
import nfc.core.OperationQueue;
import nfc.core.ReaderException;
import nfc.core.Refreshable;
import nfc.core.StatusChecker;

import java.util.Arrays;

/**
 * Base class for NFC type5 / ISO15693 tags.
 * 
 */
public class Type5Tag extends NfcTag implements Refreshable
{

    protected Iso15693Reader blockReader;

    protected Iso15693RawCommands commandReader;
    
    protected Iso15693BlockCommand extendedReader;
    
    protected ReaderTag tagWrapper;

    /** The default setting of maximum blocks read per command */
    protected int packetSize; 
    
    /** How many bytes does each block store */
    private int bytesPerBlock = 0x04;
    
    protected OperationQueue queue;
    
    /**
     * Generic constructor for a type5 tag.
     * @param baseTransceiver the object that carries out the physical communications
     * @param uidSerial tag's serial identification number
     */
    public Type5Tag(final CardTransceiver baseTransceiver, byte[] uidSerial)
    {
    	super(baseTransceiver); 
        
    	name = "NFC type5 tag";
    	description = "NFC type5 - ISO/IEC 15693";
    	// A copy, so later changes to uidSerial do not alter uid.
    	uid = Arrays.copyOf(uidSerial, uidSerial.length);
    	// Probes the tag during construction. The bytesPerBlock initializer has already run, so 4
    	// remains if probing fails.
    	detectBlockSize(baseTransceiver, uidSerial);
    	blockReader = new Iso15693Reader(baseTransceiver, uidSerial, (byte) 0x22, bytesPerBlock);
    	commandReader = new Iso15693RawCommands(baseTransceiver, uidSerial);
    	tagWrapper = new ReaderTag(blockReader);
    	extendedReader = new Iso15693BlockCommand(baseTransceiver, uidSerial, (byte) 0x22, bytesPerBlock);
    	
        // Only stored here; the readers receive it when setPacketSize is called.
        packetSize = 0x20;
        
        queue = new OperationQueue();
        // markDirty flushes every object added to this queue, including those added by subclasses.
        queue.add(tagWrapper);
    }
    
    /**
     * Determine the number of bytes stored per block by reading block 0.  Try
     * with a regular read, and then with the vicinity command set.
     * @param baseTransceiver
     * @param uidSerial
     */
    private void detectBlockSize(final CardTransceiver baseTransceiver, byte[] uidSerial)
    {
    	// A block read reply has one leading byte before the data, so block size is length minus
    	// one. A 5-byte reply gives 4.
    	Iso15693RawCommands test = new Iso15693RawCommands(baseTransceiver, uidSerial);
    	
    	try
    	{
    		byte[] data = test.readBlock((byte)0x00);
    		
            if (data != null && data.length > 1)
            {
            	bytesPerBlock = data.length - 1;
            }
            else
            {
            	StatusChecker.warn("Failed to determine the number of bytes per block!");
            }            		
    	}
    	catch(ReaderException e)
    	{
            // Used only when the regular read throws; a null or short reply from either read just
            // warns.
            Iso15693VicinityCommands alternate = new Iso15693VicinityCommands(baseTransceiver, uidSerial);
            
            try
            {
            	// Block 0 is passed to the vicinity read as two zero bytes.
            	byte[] data = alternate.readSingleBlock(new byte[] {(byte)0x00,(byte)0x00});
            	
	            if (data != null && data.length > 1)
	            {
	            	bytesPerBlock = data.length - 1;
	            }
	            else
	            {
	            	StatusChecker.warn("Failed to determine the number of bytes per block!");
	            }        	
            }
        	catch(ReaderException f)
        	{
        		StatusChecker.warn("Failed to determine the number of bytes per block!");
        	}            		
    	}
    }
    
    /**
     * Flushes all queued objects.
     */
    @Override
    public void markDirty()
    {
    	queue.flush();
    }    

    public void flushQueue()
    {
    	markDirty();
    }
    
	@Override
	public byte[] readBytes(int addr, int size) throws ReaderException
	{
    	// Reads use the block reader's flags, while writes below use the command reader's flags
    	// but still write through the block reader.
    	return readRange(addr, size, blockReader.getFlags()); 
	}

	@Override
	public void writeBytes(int addr, byte[] data) throws ReaderException
	{
		writeRange(addr, data, commandReader.getFlags());
	}    

	/**
	 * Get the total number of bytes per block.
	 * @return how many bytes are stored in each type5 block
	 */
	public int getBytesPerBlock()
	{
		return bytesPerBlock;
	}
	
	/**
	 * Calculate the total number of addressable bytes for this tag.
	 * @return How many bytes total can this tag store.
	 * @throws ReaderException
	 */
	public int getCapacity() throws ReaderException 
	{
		// With zero capacity, readRange always throws and writeRange accepts only empty data at 0;
		// subclasses override this.
		return 0;
	}
	
	/**
	 * Read a range of bytes, clipped to the tag's capacity.
	 * @param start first byte to read
	 * @param count how many bytes to read
	 * @param flags request flags
	 * @throws ReaderException on error
	 */
	public byte[] readRange(int start, int count, byte flags) throws ReaderException
	{
		int max = getCapacity();

		// Start must lie inside capacity, and count is clipped to the end. For example, capacity
		// 64, start 60 and count 10 reads 4 bytes. A count of 0 is allowed.
		if ((start < 0) || (start >= max) || (count < 0))
		{
			throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
		}
		else if ((start + count) > max)
		{
			count = max - start;
		}
		
		return blockReader.readBytes(start, count, flags, getUid());
	}
	
    public void setPacketSize(int size)
    {
    	// Applies the same blocks-per-read value to both readers.
    	packetSize = size;
    	
    	
		blockReader.setMaxBlocksPerRead(packetSize);
		extendedReader.setMaxBlocksPerRead(packetSize);
    }	

	/**
	 * A range of bytes with an array of data supplied.
	 * @param start where to write the byte array first element
	 * @param data an array of data to be written
	 * @throws ReaderException
	 */
	public void writeRange(int start, byte[] data, byte flags) throws ReaderException
	{
		// Writes are not clipped: a write reaching past capacity is rejected whole.
		if (start < 0 || data == null || (data.length + start) > getCapacity())
		{
			throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
		}
		else
		{
			blockReader.writeBytes(start, data, flags, getUid());
		}
	}
	
}
