/*
 * Reads a register value from an ISO15693 device, either by address alone or by address and
 * selector through the extended command. readValue first sets the extended command's length to the
 * register's width in bytes and sends the read. It then checks that the reply holds one leading
 * byte plus exactly that many data bytes, and builds the value from them, least significant byte
 * first.
 */
package nfc.type5;

import nfc.commands.Iso15693Device;
import nfc.core.ByteUtils;
import nfc.core.ReaderException;
import nfc.core.ReaderException.ErrorCode;
import nfc.core.Register;

/**
 * Simple numerical register model that wraps data from selector calls and
 * control register commands.
 *
 */
public class RegisterTag extends Register
{
	protected Iso15693Device device;
	
	public RegisterTag(Iso15693Device device, int address, int selector, String name,
			String description, Access access, DataWidth width) {
		super(address, selector, name, description, access, width);
		this.device = device;
	}
    
    public RegisterTag(Iso15693Device device, int address, String name,
			String description, Access access, DataWidth width) {
		super(address, name, description, access, width);
		this.device = device;
	}

	@Override
	protected int readValue() throws ReaderException {
		int size = 1;
		// Widths map to 4, 3, 2 or 1 bytes, and any width outside the first three cases falls to
		// 1.
		switch (width)
    	{
	    	case REGISTER_DATA_ON_32_BITS:
	    		size = 4;
	    		break;
	    	case REGISTER_DATA_ON_24_BITS:
	    		size = 3;
	    		break;
	    	case REGISTER_DATA_ON_16_BITS:
	    		size = 2;
	    		break;
	    	case REGISTER_DATA_ON_8_BITS:
	    	default:
	    		size = 1;
	    		break;
    	}
    	
		device.getExtendedCommand().setLength(size);
    	
    	byte[] data;
    	
    	if (extended)
    	{
    		data = device.readRegisterExtended((byte) address, (byte) selector);
    	}
    	else
    	{
    		data = device.readRegister((byte) address);
    	}
    	
    	switch (width)
    	{
    		// Byte 0 of the reply is skipped and the rest is little-endian, so for 16 bits the
    		// reply {0x00, 0x34, 0x12} gives 0x1234. A reply of any other length throws CMD_FAILED
    		// carrying the bytes.
    		case REGISTER_DATA_ON_32_BITS:
	    		if (data.length != 5)
	    		{
	    			throw new ReaderException(ErrorCode.CMD_FAILED, data);
	    		}
	    		else
	    		{
	    			value = ByteUtils.toUnsigned(data[4]) << 24;
	    			value += ByteUtils.toUnsigned(data[3]) << 16;
	    			value += ByteUtils.toUnsigned(data[2]) << 8;
	    			value += ByteUtils.toUnsigned(data[1]);
	    		}
	    		break;
    		case REGISTER_DATA_ON_24_BITS:
	    		if (data.length != 4)
	    		{
	    			throw new ReaderException(ErrorCode.CMD_FAILED, data);
	    		}
	    		else
	    		{
	    			value = ByteUtils.toUnsigned(data[3]) << 16;
	    			value += ByteUtils.toUnsigned(data[2]) << 8;
	    			value += ByteUtils.toUnsigned(data[1]);
	    		}
	    		break;
    		case REGISTER_DATA_ON_16_BITS:
	    		if (data.length != 3)
	    		{
	    			throw new ReaderException(ErrorCode.CMD_FAILED, data);
	    		}
	    		else
	    		{
	    			value = ByteUtils.toUnsigned(data[2]) << 8;
	    			value += ByteUtils.toUnsigned(data[1]);
	    		}
	    		break;
        	case REGISTER_DATA_ON_8_BITS:
	    		if (data.length != 2)
	    		{
	    			throw new ReaderException(ErrorCode.CMD_FAILED, data);
	    		}
	    		else
	    		{
	    			value = ByteUtils.toUnsigned(data[1]);
	    		}
	    		break;
    	}
    	
    	// dirty is cleared only after a reply is accepted, so a thrown error leaves it as it was.
    	dirty = false;
    	
    	return value;
	}
}
