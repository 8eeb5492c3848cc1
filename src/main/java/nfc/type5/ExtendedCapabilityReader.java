/*
 * Fetches system information with a fallback command and parses it, treating an info byte above
 * 0x0F as the extended layout. readCapabilityContainer tries the primary system info command
 * first. If that reply's status byte is non-zero, it tries the alternate command, and it returns
 * the reply without the status byte for parse to read. parse takes the info byte and the reversed
 * UID, then the optional fields in flag order, so each flag that reads a byte shifts every later
 * field.
 */
package nfc.type5;

import nfc.commands.Iso15693RawCommands;
import nfc.core.ByteUtils;
import nfc.core.ReaderException;
import nfc.core.ReaderException.ErrorCode;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * System information reader that also understands the two byte block count and the
 * extra bytes flagged in the upper bits of the info byte.
 * 
 */
public class ExtendedCapabilityReader extends SimpleCapabilityReader
{
    public ExtendedCapabilityReader(Iso15693RawCommands blockReader)
    {
    	super(blockReader);
    }
    
    @Override
    protected void parse(byte[] bytes) throws ReaderException
    {
    	// Nine bytes covers only the info byte and the eight-byte UID. If a flagged field runs
    	// past the end, ByteBuffer throws BufferUnderflowException.
    	if (bytes == null || bytes.length < 9)
    	{
    		throw new ReaderException(ErrorCode.INVALID_DATA);
    	}
    	
    	ByteBuffer bb = ByteBuffer.wrap(bytes);
    	
    	byte info = bb.get();
    	
        bb.get(uid, 0, 8);
    	uid = ByteUtils.reversed(uid);
    	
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


    	if ((info & 0xFF) > 0x0F)
    	{
	    	if ((info & 0x04) != 0x04)
	    	{
	    		hasBlockInfo = false;
	    	}
	    	else
	    	{
	    		hasBlockInfo = true;
	    		// In the extended layout the count is two bytes, low byte first, so 0xFF then 0x07
	    		// gives 2047.
	    		maxBlock = (bb.get() & 0xFF) + ((bb.get() & 0xFF) << 8 );
	    		blockSize = (bb.get() & 0x1F) + 1;
	    	}
    	}
		else if ((info & 0x04) != 0x04)
    	{
    		hasBlockInfo = false;
    	}
    	else
    	{
    		hasBlockInfo = true;
    		maxBlock = ByteUtils.toUnsigned(bb.get());
    		blockSize = (bb.get() & 0x1F) + 1;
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
    	
    	if ((info & 0xFF) > 0x0F)
    	{
    		// bytes[0] is the same info byte, so bit 0x10 sets hasLargeRange. Bit 0x20 reads four
    		// more bytes, which are stored reversed.
    		hasLargeRange = (bytes[0] & 0x10) == 0x10 ? true : false;
    		
        	if ((info & 0x20) == 0x20)
        	{
        		hasExtraBytes = true;
        		bb.get(extraBytes, 0, 4);
        		extraBytes = ByteUtils.reversed(extraBytes);
        	}
        	else
        	{
        		hasExtraBytes = false;
        	}
    	}
    	
    	raw = bb.array(); 
    	
    	length = raw.length;
    }
    

	/**
	 * Read the system information of a tag.  Alternate read happens if the primary fails.
	 * @return the response bytes without the status byte
	 */
	@Override
	public byte[] readCapabilityContainer() throws ReaderException
	{
    	if (!fresh || dirty)
    	{
    		byte[] rawCC = reader.readSystemInfo();
    		
        	if (rawCC[0] != 0x00)
        	{
        		rawCC = reader.readSystemInfoAlternate();
            
	        	if (rawCC[0] != 0x00)
	        	{
	        		throw new ReaderException(ErrorCode.CMD_FAILED);
	        	}
        	}
        	
    		raw = Arrays.copyOfRange(rawCC, 1, rawCC.length);
    	}

		return raw;
	}
    

}
