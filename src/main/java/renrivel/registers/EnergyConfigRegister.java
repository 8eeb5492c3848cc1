/*
 * Describes the energy harvesting configuration register as one 8-bit read-write value with no
 * named fields. create pins its bank and address, while the public constructor passes any values
 * it is given on to RegisterTag.
 */
package renrivel.registers;

import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

public class EnergyConfigRegister extends RegisterTag
{
	public EnergyConfigRegister(Iso15693Device device, 
			int bank, 
			int address, 
			String name, 
			String description, 
			Access access, 
			DataWidth width)
	{
		super(device, bank, address, name, description, access, width);
	}
	
	public static EnergyConfigRegister create(Iso15693Device device)
	{
		// Bank 6, address 0x00: key 0x600 in St25tvcTag.
		return new EnergyConfigRegister(device, 
				6, 
				0x00, 
				"EnergyConfig", 
				"Bits [7:0] : Energy harvesting configuration\n", 
				Access.REGISTER_READ_WRITE, 
				DataWidth.REGISTER_DATA_ON_8_BITS);
	}
}
