/*
 * Describes the memory configuration register as one 8-bit read-write value with no named fields.
 * create pins its bank and address, while the public constructor passes any values it is given on
 * to RegisterTag.
 */
package renrivel.registers;

import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

public class MemoryConfigRegister extends RegisterTag
{
	public MemoryConfigRegister(Iso15693Device device, 
			int bank, 
			int address, 
			String name, 
			String description, 
			Access access, 
			DataWidth width)
	{
		super(device, bank, address, name, description, access, width);
	}
	
	public static MemoryConfigRegister create(Iso15693Device device)
	{
		// Bank 5, address 0x00: key 0x500 in St25tvcTag.
		return new MemoryConfigRegister(device, 
				5, 
				0x00, 
				"MemoryConfig", 
				"Bits [7:0] : Memory configuration\n", 
				Access.REGISTER_READ_WRITE, 
				DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
