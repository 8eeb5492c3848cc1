/*
 * Describes the originality register as a single read-only value, the only 32-bit one among these
 * register classes, with no named fields. The public constructor passes any bank, address, access
 * and width on.
 */
package renrivel.registers;

import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

public class OriginalityRegister extends RegisterTag
{
	public OriginalityRegister(Iso15693Device device, 
			int bank, 
			int address, 
			String name, 
			String description, 
			Access access, 
			DataWidth width)
	{
		super(device, bank, address, name, description, access, width);
	}
	
	public static OriginalityRegister create(Iso15693Device device)
	{
		// Bank 8, address 0x00: key 0x800 in St25tvcTag.
		return new OriginalityRegister(device, 
				8, 
				0x00, 
				"Originality", 
				"Bits [31:0] : Originality\n", 
				Access.REGISTER_READ_ONLY, 
				DataWidth.REGISTER_DATA_ON_32_BITS);
	}
}
