/*
 * Gives a type5 tag system information read through the alternate command, and derives its
 * capacity from that. Reading is enabled and writing disabled on both block readers.
 */
package nfc.type5;

import nfc.commands.Iso15693Device;
import nfc.core.CardTransceiver;
import nfc.core.ReaderException;

/**
 * An ISO15693/NFC type5 tag whose capacity comes from its system information.
 *
 */
public class NfcType5Tag extends Type5Tag {

	protected Iso15693Device reader;
	protected CapabilityContainer capabilityContainer;
    
	public NfcType5Tag(CardTransceiver baseTransceiver, byte[] tagSerial)
	{
		super(baseTransceiver, tagSerial);
		name = "ISO15693/NFC Type 5 Tag";
		blockReader.setReadSupported(true);
		blockReader.setWriteSupported(false);
		extendedReader.setReadSupported(true);
		extendedReader.setWriteSupported(false);
		
		reader = new Iso15693Device(baseTransceiver, tagSerial);
		capabilityContainer = new SimpleCapabilityReader(reader);
		queue.add(capabilityContainer);
	}
	
	@Override
	public int getCapacity() throws ReaderException 
	{
		return getBlockCount() * getBytesPerBlock();
	}
	
	public int getBlockCount() throws ReaderException
	{
		// The reported value is the highest block index, so 63 gives 64 blocks, and at four bytes
		// per block a capacity of 256.
		return capabilityContainer.getMaxBlock() + 1;
	}
	
}
