/*
 * Describes the system information register as a single 8-bit value that create marks read-only,
 * with no named fields. The public constructor accepts any bank, address and access and passes
 * them on unchanged.
 */
package renrivel.registers;

import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

public class SystemInfoRegister extends RegisterTag
{
	public SystemInfoRegister(Iso15693Device device, 
			int bank, 
			int address, 
			String name, 
			String description, 
			Access access, 
			DataWidth width)
	{
		super(device, bank, address, name, description, access, width);
	}
	
	public static SystemInfoRegister create(Iso15693Device device)
	{
		// Bank 0xfe, address 0x00: key 0xfe00 in St25tvcTag.
		return new SystemInfoRegister(device, 
				0xfe, 
				0x00, 
				"SystemInfo", 
				"Bits [7:0] : System information\n", 
				Access.REGISTER_READ_ONLY, 
				DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
