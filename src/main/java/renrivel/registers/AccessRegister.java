/*
 * Describes an 8-bit read-write access-rights register in bank 4. create takes the address rather
 * than fixing it, so this one class can serve several addresses in that bank.
 */
package renrivel.registers;

import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

public class AccessRegister extends RegisterTag
{
	/**
	 * The bank and address pair is handed to RegisterTag unchanged; this constructor does no range
	 * check on either.
	 */
	public AccessRegister(Iso15693Device device, 
			int bank, 
			int address, 
			String name, 
			String description, 
			Access access, 
			DataWidth width)
	{
		super(device, bank, address, name, description, access, width);
	}
	
	public static AccessRegister create(Iso15693Device device, int address)
	{
		// Bank 4 at the given address: St25tvcTag builds two, at keys 0x403 and 0x404.
		return new AccessRegister(device, 
				4, 
				address, 
				"Access", 
				"Bits [7:0] : Access rights\n", 
				Access.REGISTER_READ_WRITE, 
				DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
