/*
 * Describes the general configuration register as one 8-bit read-write value with no named fields.
 * create pins it to bank 0, while the public constructor passes any bank, address and access on to
 * RegisterTag.
 */
package renrivel.registers;

import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

public class GeneralConfigRegister extends RegisterTag
{
	public GeneralConfigRegister(Iso15693Device device, 
			int bank, 
			int address, 
			String name, 
			String description, 
			Access access, 
			DataWidth width)
	{
		super(device, bank, address, name, description, access, width);
	}
	
	public static GeneralConfigRegister create(Iso15693Device device)
	{
		// Bank 0, address 0x00: key 0x0 in St25tvcTag.
		return new GeneralConfigRegister(device, 
				0, 
				0x00, 
				"GeneralConfig", 
				"Bits [7:0] : General configuration\n", 
				Access.REGISTER_READ_WRITE, 
				DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
