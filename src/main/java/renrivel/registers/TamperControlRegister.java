/*
 * Describes the tamper detect control register as one 8-bit read-write value with no named fields.
 * create pins it in bank 3, next to the other tamper registers, while the public constructor
 * passes any values on to RegisterTag.
 */
package renrivel.registers;

import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

public class TamperControlRegister extends RegisterTag
{
	public TamperControlRegister(Iso15693Device device, 
			int bank, 
			int address, 
			String name, 
			String description, 
			Access access, 
			DataWidth width)
	{
		super(device, bank, address, name, description, access, width);
	}
	
	public static TamperControlRegister create(Iso15693Device device)
	{
		// Bank 3, address 0x05: key 0x305 in St25tvcTag.
		return new TamperControlRegister(device, 
				3, 
				0x05, 
				"TamperDetectControl", 
				"Bits [7:0] : Tamper detect control\n", 
				Access.REGISTER_READ_WRITE, 
				DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
