/*
 * Fetches system information with the alternate command only and leaves parsing to
 * CapabilityContainer. ExtendedCapabilityReader fills the extra fields.
 */
package nfc.type5;

import nfc.commands.Iso15693RawCommands;
import nfc.core.ReaderException;
import nfc.core.ReaderException.ErrorCode;

import java.util.Arrays;

/**
 * System information reader using the alternate system info command.
 * 
 */
public class SimpleCapabilityReader extends CapabilityContainer
{
    protected boolean hasExtraBytes = false;
    protected boolean hasLargeRange = false;
    protected byte[] extraBytes = new byte[4];
	protected Iso15693RawCommands reader;
    
    public SimpleCapabilityReader(Iso15693RawCommands blockReader)
    {
    	reader = blockReader;
    }
    
    @Override
    public byte[] readCapabilityContainer() throws ReaderException
    {
    	if (!fresh || dirty)
    	{
    		byte[] rawCC = reader.readSystemInfoAlternate();
    		
        	// A null reply or a non-zero status byte throws CMD_FAILED. Otherwise the status byte
        	// is stripped and the rest is cached in raw.
        	if (rawCC != null && rawCC[0] == 0x00)
        	{
        		raw = Arrays.copyOfRange(rawCC, 1, rawCC.length);
        	}
        	else 
        	{
        		throw new ReaderException(ErrorCode.CMD_FAILED);
        	}
    	}
    	
		return raw;
    }
    

}
