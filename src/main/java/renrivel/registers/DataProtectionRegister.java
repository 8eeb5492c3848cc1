/*
 * Describes the data protection register as a single 8-bit read-write value with no named fields.
 * create pins its bank and address, while the public constructor passes any values on to
 * RegisterTag.
 */
package renrivel.registers;

import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

public class DataProtectionRegister extends RegisterTag
{
	public DataProtectionRegister(Iso15693Device device, 
			int bank, 
			int address, 
			String name, 
			String description, 
			Access access, 
			DataWidth width)
	{
		super(device, bank, address, name, description, access, width);
	}
	
	public static DataProtectionRegister create(Iso15693Device device)
	{
		// Bank 4, address 0x00: key 0x400 in St25tvcTag.
		return new DataProtectionRegister(device, 
				4, 
				0x00, 
				"DataProtection", 
				"Bits [7:0] : Data protection\n", 
				Access.REGISTER_READ_WRITE, 
				DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
