/*
 * Describes one 8-bit read-write configuration register with no named fields. create pins its bank
 * and address, while the public constructor passes whatever bank, address and access it is given
 * on to RegisterTag.
 */
package renrivel.registers;

import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

public class ConfigRegister extends RegisterTag
{
	public ConfigRegister(Iso15693Device device, 
			int bank, 
			int address, 
			String name, 
			String description, 
			Access access, 
			DataWidth width)
	{
		super(device, bank, address, name, description, access, width);
	}
	
	public static ConfigRegister create(Iso15693Device device)
	{
		// Bank 1, address 0x00: key 0x100 in St25tvcTag.
		return new ConfigRegister(device, 
				1, 
				0x00, 
				"Config", 
				"Bits [7:0] : Configuration\n", 
				Access.REGISTER_READ_WRITE, 
				DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
