/*
 * Describes a 16-bit read/write tamper register with one field, TD_SEAL_MSG, whose mask 0x00ffff
 * spans all 16 bits. create fixes bank 3 and address 0x01, which matches the key 0x301 under which
 * St25tvcTag indexes it when tamper detection is supported.
 */
package renrivel.registers;

import java.util.ArrayList;
import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

public class TamperSealMsgRegister extends RegisterTag
{
	public TamperSealMsgRegister(Iso15693Device device, 
			                     int bank, 
			                     int address, 
			                     String name, 
			                     String description, 
			                     Access accessMode,	
	                             DataWidth dataSize)
	{
		super(device, bank, address, name, description, accessMode, dataSize);
		// The fields are passed as an anonymous ArrayList whose instance initializer adds them
		// during construction.
		setFields( new ArrayList<Field>()
		{
			{
				add( new Field("TD_SEAL_MSG", "TD_SEAL_MSG\n", 0x00ffff) );
			}
		});
	}	
	
	public static TamperSealMsgRegister create(Iso15693Device device)
	{
		return new TamperSealMsgRegister(device, 
				                         3, 
				                         0x01, 
				                         "TamperDetectSealMsg", 
				                         "Bits [15:0] : TD_SEAL_MSG\n",
				                         Access.REGISTER_READ_WRITE, 
				                         DataWidth.REGISTER_DATA_ON_16_BITS);		
	}	
}
