/*
 * Describes the password control register as one 8-bit read-write value with no named fields.
 * create pins its bank and address, while the public constructor passes any values it is given on
 * to RegisterTag.
 */
package renrivel.registers;

import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

public class PasswordRegister extends RegisterTag
{
	public PasswordRegister(Iso15693Device device, 
			int bank, 
			int address, 
			String name, 
			String description, 
			Access access, 
			DataWidth width)
	{
		super(device, bank, address, name, description, access, width);
	}
	
	public static PasswordRegister create(Iso15693Device device)
	{
		// Bank 4, address 0x02: key 0x402 in St25tvcTag.
		return new PasswordRegister(device, 
				4, 
				0x02, 
				"Password", 
				"Bits [7:0] : Password control\n", 
				Access.REGISTER_READ_WRITE, 
				DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
