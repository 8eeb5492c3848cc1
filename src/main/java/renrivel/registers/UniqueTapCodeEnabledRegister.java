/*
 * Describes an 8-bit read/write register in bank 2 at address 0x00, which St25tvcTag indexes at
 * 0x200. Its two fields split the byte: UTC_CFG takes bit 0 (mask 0x01) and RFU takes bits 7 to 1
 * (mask 0xfe). Together, 0x01 | 0xfe covers all eight bits with no overlap.
 */
package renrivel.registers;

import java.util.ArrayList;
import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

public class UniqueTapCodeEnabledRegister extends RegisterTag
{
	
	public UniqueTapCodeEnabledRegister(Iso15693Device device, 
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
				add( new Field("UTC_CFG", "Unique Tap Code enabled\n", 0x01) );
				add( new Field("RFU", "Reserved for Future Use", 0xfe) );
			}
		});
	}	
	
	public static UniqueTapCodeEnabledRegister create(Iso15693Device device)
	{
		return new UniqueTapCodeEnabledRegister(device, 
				                                2, 
				                                0x00, 
				                                "UniqueTapCodeEnabled", 
				                                "Bits [7:1] : RFU\nBit [0] : UTC_CFG\n",
	                                            Access.REGISTER_READ_WRITE, 
	                                            DataWidth.REGISTER_DATA_ON_8_BITS);
	}
	
}
