/*
 * Describes the lock register as one 8-bit read-write value with no named fields. create pins its
 * bank and address, while the public constructor passes whatever values it receives on to
 * RegisterTag.
 */
package renrivel.registers;

import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

public class LockRegister extends RegisterTag
{
	public LockRegister(Iso15693Device device, 
			int bank, 
			int address, 
			String name, 
			String description, 
			Access access, 
			DataWidth width)
	{
		super(device, bank, address, name, description, access, width);
	}
	
	public static LockRegister create(Iso15693Device device)
	{
		// Bank 4, address 0x01: key 0x401 in St25tvcTag.
		return new LockRegister(device, 
				4, 
				0x01, 
				"Lock", 
				"Bits [7:0] : Lock\n", 
				Access.REGISTER_READ_WRITE, 
				DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
