/*
 * Describes the device information register as a single 8-bit value that create marks read-only,
 * with no named fields. The public constructor accepts any bank, address and access and passes
 * them on.
 */
package renrivel.registers;

import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

public class DeviceInfoRegister extends RegisterTag
{
	public DeviceInfoRegister(Iso15693Device device, 
			int bank, 
			int address, 
			String name, 
			String description, 
			Access access, 
			DataWidth width)
	{
		super(device, bank, address, name, description, access, width);
	}
	
	public static DeviceInfoRegister create(Iso15693Device device)
	{
		// Bank 0xff, address 0x00: key 0xff00 in St25tvcTag.
		return new DeviceInfoRegister(device, 
				0xff, 
				0x00, 
				"DeviceInfo", 
				"Bits [7:0] : Device information\n", 
				Access.REGISTER_READ_ONLY, 
				DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
