package nfc.type5;

import nfc.core.ByteUtils;
import nfc.core.ReaderException;
import nfc.core.ReaderException.ErrorCode;
import nfc.core.Refreshable;

import java.nio.ByteBuffer;

/**
 * Parsed system information of an ISO15693 tag: an info flags byte, the UID and the
 * optional bytes selected by those flags, including block count and block size.
 * 
 */
public abstract class CapabilityContainer implements Refreshable
{
    /**
     * Each has-flag records whether its optional field was present in the last parse.
     */
    protected boolean hasPrimaryByte;
    protected boolean hasSecondByte;
    protected boolean hasBlockInfo;
    protected boolean hasFourthByte;
    protected byte primaryByte;
    protected byte secondByte;
    protected byte fourthByte;
    protected int maxBlock;
    protected int blockSize;
    protected byte[] raw;
    /** The Tag's serial number */
    protected byte[] uid = new byte[8];
    protected boolean fresh = true;
    /** Should data need to be refreshed? */
    protected boolean dirty = true;
    /** The length of the parsed bytes */
    protected int length;
    
	/**
	 * Set the cc to be dirty and needs a refresh.
	 */
	@Override
	public void markDirty()
	{
		dirty = true;	
	}
    
	/**
	 * When fresh is false, this reads and parses directly. Otherwise it calls refresh when
	 * isDirty() returns false, which is when the dirty field is true.
	 */
	protected void loadIfNeeded() throws ReaderException
	{
		if (!isFresh())
		{
			byte[] data = readCapabilityContainer();
			parse(data);
		}
		else if (!isDirty())
		{
			refresh();
		}
	}
	
    /**
     * Get the highest block number reported by the tag.
     * @return the highest block number
     */
    public int getMaxBlock() throws ReaderException 
    {
        loadIfNeeded();
        
        return maxBlock;
    }
    
    public boolean isFresh()
    {
        return fresh;   
    }
    
    /**
     * Returns the inverse of the dirty field: true once dirty has been cleared.
     */
    public boolean isDirty()
    {
        return !dirty;
    }     
    
    protected void parse(byte[] bytes) throws ReaderException
    {
    	// Nine bytes minimum: one info byte plus the eight-byte UID. Reading flagged fields past
    	// the end throws ByteBuffer's BufferUnderflowException, not ReaderException.
    	if (bytes == null || bytes.length < 9)
    	{
    		throw new ReaderException(ErrorCode.INVALID_DATA);
    	}
    	
    	ByteBuffer bb = ByteBuffer.wrap(bytes);
    	
    	byte info = bb.get();
    	
        // The UID is stored reversed from response order.
        bb.get(uid, 0, 8);
    	uid = ByteUtils.reversed(uid);
    	
    	// Optional fields follow in flag order 0x01, 0x02, 0x04, 0x08, and each present flag
    	// consumes its bytes. These checks must stay in this order.
    	if ((info & 0x01) == 0x01)
    	{
    		hasPrimaryByte = true;
    		primaryByte = bb.get();
    	}
    	else
    	{
    		hasPrimaryByte = false;
    	}

    	if ((info & 0x02) == 0x02)
    	{
    		hasSecondByte = true;
    		secondByte = bb.get();
    	}
    	else
    	{
    		hasSecondByte = false;
    	}

    	if ((info & 0x04) == 0x04)
    	{
    		hasBlockInfo = true;
    		// One byte gives the highest block number (two, low byte first, in the extended
    		// system info, whose info byte is above 0x0F). Block size is the low five bits plus
    		// one, so 0x03 gives 4 bytes; the range is 1 to 32.
    		maxBlock = ByteUtils.toUnsigned(bb.get());
    		if ((info & 0xFF) > 0x0F)
    		{
    			maxBlock += ByteUtils.toUnsigned(bb.get()) << 8;
    		}
    		blockSize = (bb.get() & 0x1F) + 1;
    	}
    	else
    	{
    		hasBlockInfo = false;
    	}

    	if ((info & 0x08) == 0x08)
    	{
    		hasFourthByte = true;
    		fourthByte = bb.get();
    	}
    	else
    	{
    		hasFourthByte = false;
    	}
    	
    	// Raw becomes the whole input array, so length also counts bytes beyond the parsed fields.
    	raw = bb.array(); 
    	
    	length = raw.length;
    }
    

	/**
	 * Read the system information of a tag.
	 * @return the response bytes without the status byte
	 */
	public abstract byte[] readCapabilityContainer() throws ReaderException;
	
    /**
     * Acts only while fresh. Setting dirty first makes readCapabilityContainer send a new command
     * instead of returning the cached raw. Dirty is cleared only after a successful parse.
     */
    public void refresh() throws ReaderException
    {
    	if (fresh)
    	{
    		markDirty();
    		
    		byte[] data = readCapabilityContainer();
    		
    		parse(data);
    		
    		dirty = false;
    	}
    }
}
