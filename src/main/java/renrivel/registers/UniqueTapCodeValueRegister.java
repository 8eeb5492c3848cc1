/*
 * Describes a 24-bit read-only register in bank 2 at address 0x01, whose single field UTC (mask
 * 0xffffff) spans all 24 bits. St25tvcTag indexes it at 0x201, right after the enabled flag at
 * 0x200. Unlike most of its registers, it gets no TagEventForwarder.
 */
package renrivel.registers;

import java.util.ArrayList;
import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

public class UniqueTapCodeValueRegister extends RegisterTag
{
	
	public UniqueTapCodeValueRegister(Iso15693Device device, 
			                          int bank, 
			                          int address, 
			                          String name, 
			                          String description, 
			                          Access accessMode,
 	                                  DataWidth dataSize)
	{
		super(device, bank, address, name, description, accessMode, dataSize);
		setFields( new ArrayList<Field>()
		{
			{
				add( new Field("UTC", "Unique Tap Code value\n", 0xffffff) );
			}
		});
	}	
	
	public static UniqueTapCodeValueRegister create(Iso15693Device device)
	{
		return new UniqueTapCodeValueRegister(device, 
				                              2, 
				                              0x01, 
				                              "UniqueTapCodeValue", 
				                              "Bits [23:0] : UTC\n", 
				                              Access.REGISTER_READ_ONLY, 
				                              DataWidth.REGISTER_DATA_ON_24_BITS);
	}
	
}
