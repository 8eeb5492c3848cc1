/*
 * Describes the 24-bit read-only tamper status register in bank 3 at address 0x06. It is split
 * into TD_EVENT over bits 15:0 and TD_LOOP over bits 23:16. St25tvcTag probes it through
 * readLoopStatus to decide whether the tamper registers exist.
 */
package renrivel.registers;

import java.util.ArrayList;
import nfc.core.ReaderException;
import nfc.commands.Iso15693Device;
import nfc.type5.RegisterTag;

public class TamperStatusRegister extends RegisterTag
{
	public TamperStatusRegister(Iso15693Device device, 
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
				add( new Field("TD_EVENT", "Tamper detect event status\n", 0x00ffff) );
				add( new Field("TD_LOOP", "Tamper detect loop status\n", 0xff0000) );
			}
		});
	}	
	
	public static TamperStatusRegister create(Iso15693Device device)
	{
		return new TamperStatusRegister(device, 
				                        3, 
				                        0x06, 
				                        "TamperDetectStatus", 
				                        "Bits [23:16] : TD_STATUS\nBits [15:0]  : TD_EVENT\n", 
				                        Access.REGISTER_READ_ONLY, 
				                        DataWidth.REGISTER_DATA_ON_24_BITS);		
	}
	
	public byte readLoopStatus() throws ReaderException
	{
		// The field is looked up by the name TD_LOOP, even though the description text calls these
		// bits TD_STATUS. The byte cast keeps only the low 8 bits of whatever getValue returns.
		Field f = getField("TD_LOOP");
		return (byte) f.getValue();
	}
	
}
