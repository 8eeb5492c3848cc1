/*
 * Describes an 8-bit read/write tamper register in bank 3 at address 0x04. It has a single field,
 * TD_SHORT_MSG, masked by 0xff to cover every bit. St25tvcTag indexes it at 0x304 and attaches a
 * TagEventForwarder to it.
 */
package renrivel.registers;

import java.util.ArrayList;
import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

public class TamperShortMsgRegister extends RegisterTag
{	
	public TamperShortMsgRegister(Iso15693Device device, 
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
				add( new Field("TD_SHORT_MSG", "TD_SHORT_MSG\n", 0xff) );
			}
		});				
	}	
	
	/**
	 * The constructor accepts any bank and address; this factory supplies the pair that matches
	 * the tag's index key.
	 */
	public static TamperShortMsgRegister create(Iso15693Device device)
	{
		return new TamperShortMsgRegister(device, 
				                          3, 
				                          0x04, 
				                          "TamperDetectShortMsg", 
				                          "Bits [7:0] : TD_SHORT_MSG\n", 
				                          Access.REGISTER_READ_WRITE, 
				                          DataWidth.REGISTER_DATA_ON_8_BITS);
	}
	
}
