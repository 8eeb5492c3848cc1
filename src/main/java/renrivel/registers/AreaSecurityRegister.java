package renrivel.registers;

import java.util.ArrayList;
import nfc.commands.Iso15693Device;
import nfc.core.ReaderException;
import nfc.type5.RegisterTag;

public class AreaSecurityRegister extends RegisterTag
{
	public AreaSecurityRegister(Iso15693Device device, 
			int bank, 
			int address, 
			String name, 
			String description, 
			Access access, 
			DataWidth width)
	{
		super(device, bank, address, name, description, access, width);
		setFields( new ArrayList<Field>()
		{
			{
				add( new Field("END_A1", "Last block of area 1\n", 0xff) );
			}
		});
	}
	
	public static AreaSecurityRegister create(Iso15693Device device)
	{
		// Bank 0, address 0x01: key 0x001 in St25tvcTag.
		return new AreaSecurityRegister(device, 
				0, 
				0x01, 
				"AreaSecurity", 
				"Bits [7:0] : END_A1\n", 
				Access.REGISTER_READ_WRITE, 
				DataWidth.REGISTER_DATA_ON_8_BITS);
	}
	
	/**
	 * The last block of area 1, as stored; St25tvcTag clamps it to the last block of the tag.
	 */
	public int readArea1End() throws ReaderException
	{
		return getField("END_A1").getValue();
	}
}
