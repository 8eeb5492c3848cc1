/*
 * Describes the tamper detect register as one 8-bit read-write value with no named fields. create
 * pins it in bank 3, between configuration and control, while the public constructor passes any
 * values on to RegisterTag.
 */
package renrivel.registers;

import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

public class TamperDetectRegister extends RegisterTag
{
	public TamperDetectRegister(Iso15693Device device, 
			int bank, 
			int address, 
			String name, 
			String description, 
			Access access, 
			DataWidth width)
	{
		super(device, bank, address, name, description, access, width);
	}
	
	public static TamperDetectRegister create(Iso15693Device device)
	{
		// Bank 3, address 0x03: key 0x303 in St25tvcTag.
		return new TamperDetectRegister(device, 
				3, 
				0x03, 
				"TamperDetect", 
				"Bits [7:0] : Tamper detect\n", 
				Access.REGISTER_READ_WRITE, 
				DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
