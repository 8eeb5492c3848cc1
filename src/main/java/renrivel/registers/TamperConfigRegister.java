/*
 * Describes the tamper detect configuration register as one 8-bit read-write value with no named
 * fields. create pins it in bank 3, while the public constructor passes any bank, address and
 * access on to RegisterTag.
 */
package renrivel.registers;

import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

public class TamperConfigRegister extends RegisterTag
{
	public TamperConfigRegister(Iso15693Device device, 
			int bank, 
			int address, 
			String name, 
			String description, 
			Access access, 
			DataWidth width)
	{
		super(device, bank, address, name, description, access, width);
	}
	
	public static TamperConfigRegister create(Iso15693Device device)
	{
		// Bank 3, address 0x00: key 0x300 in St25tvcTag.
		return new TamperConfigRegister(device, 
				3, 
				0x00, 
				"TamperDetectConfig", 
				"Bits [7:0] : Tamper detect configuration\n", 
				Access.REGISTER_READ_WRITE, 
				DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
