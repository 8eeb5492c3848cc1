/*
 * Reads the tag's system information with the vicinity command set and parses it into the fields
 * kept by CapabilityContainer. readCapabilityContainer fetches the response, checks its status
 * byte and returns the bytes after it. parse walks those bytes in a fixed order, with the info
 * byte's low four flag bits choosing which optional fields are present.
 */
package nfc.type5;

import nfc.commands.Iso15693VicinityCommands;
import nfc.core.ByteUtils;
import nfc.core.ReaderException;
import nfc.core.ReaderException.ErrorCode;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * System information reader for vicinity commands, with a two byte block count.
 * 
 */
public class BasicCapabilityContainer extends CapabilityContainer
{
	private Iso15693VicinityCommands reader;
    
    public BasicCapabilityContainer(Iso15693VicinityCommands blockReader)
    {
    	reader = blockReader;
    }
    
    @Override
    protected void parse(byte[] bytes)
    {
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

    	if ((info & 0x04) == 0x04)
    	{
    		hasBlockInfo = true;
    		// Unlike the base parser, the highest block number here is always two bytes, low byte
    		// first, so 0x3F then 0x00 gives 63. The next byte's low five bits plus one give the
    		// block size.
    		maxBlock = ByteUtils.toUnsigned(bb.get());
    		maxBlock += ByteUtils.toUnsigned(bb.get()) << 8;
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
    	
    	raw = bb.array(); 
    	
    	length = raw.length;
    }
    
	@Override
	public byte[] readCapabilityContainer() throws ReaderException {
    	// A read happens when the data is not fresh or is flagged dirty, and dirty starts true;
    	// otherwise the cached raw bytes are returned.
    	if (!fresh || dirty)
    	{
    		byte[] rawCC = reader.readSystemInfo();
    		
        	if (rawCC[0] != 0x00)
        	{
        		throw new ReaderException(ErrorCode.CMD_FAILED);
        	}
        	
    		raw = Arrays.copyOfRange(rawCC, 1, rawCC.length);
    	}

		return raw;
	}
}
