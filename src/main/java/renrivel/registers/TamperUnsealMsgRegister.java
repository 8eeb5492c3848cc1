/*
 * Describes a 16-bit read/write tamper register in bank 3 at address 0x02, with one field,
 * TD_UNSEAL_MSG, whose mask 0x00ffff covers all 16 bits. St25tvcTag indexes it at 0x302, but only
 * when tamper detection is supported. The field list is built by an anonymous ArrayList
 * initializer.
 */
package renrivel.registers;

import java.util.ArrayList;
import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

public class TamperUnsealMsgRegister extends RegisterTag
{
	
	public TamperUnsealMsgRegister(Iso15693Device device, 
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
				add( new Field("TD_UNSEAL_MSG", "TD_UNSEAL_MSG\n", 0x00ffff) );
			}
		});		
	}	
	
	public static TamperUnsealMsgRegister create(Iso15693Device device)
	{
		return new TamperUnsealMsgRegister(device, 
				                           3, 
				                           0x02, 
				                           "TamperDetectUnsealMsg", 
				                           "Bits [15:0] : TD_UNSEAL_MSG\n", 
				                           Access.REGISTER_READ_WRITE, 
				                           DataWidth.REGISTER_DATA_ON_16_BITS);
	}
	
}
