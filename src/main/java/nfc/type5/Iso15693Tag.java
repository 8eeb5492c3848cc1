package nfc.type5;

import nfc.commands.Iso15693ExtendedCommand;
import nfc.commands.Iso15693VicinityCommands;
import nfc.commands.Iso15693VicinityMultiBlockIo;
import nfc.core.CardTransceiver;
import nfc.core.ReaderException;
import nfc.core.StatusChecker;

import java.util.Arrays;

/**
 * Implements ISO/IEC 15693 vicinity commands with sector writes.
 *
 */
public class Iso15693Tag extends NfcType5Tag implements AreaWriter
{
	protected Iso15693VicinityCommands sectorReader;
	protected Iso15693ExtendedCommand extendedCommand;
	protected Iso15693VicinityMultiBlockIo memory;
    
	protected SecureTag secureTag;
	protected int sectorCount;
	protected int sectorSize;
	protected SectorInterface sectorInterface;   
    
	/**
	 * Create a ISO/15693 vicinity tag supporting sectoring.
	 * 
	 * @param baseTransceiver The product class that sends radio signals to/from the tag
	 * @param tagSerial The ISO15693/NFC chip's base serial number
	 * @param numSectors How many sectors are in the high level memory space
	 * @param blocksPerSector How many blocks each sector holds
	 */
	protected Iso15693Tag(CardTransceiver baseTransceiver, byte[] tagSerial, int numSectors, int blocksPerSector)
	{
		super(baseTransceiver, tagSerial);
        // Non-addressed mode is set before any of this tag's readers are built.
        addressMode = AddressMode.NON_ADDRESSED;
        
        sectorReader = new Iso15693VicinityCommands(baseTransceiver, tagSerial);
        extendedCommand = new Iso15693ExtendedCommand(baseTransceiver, tagSerial);
        memory = new Iso15693VicinityMultiBlockIo(baseTransceiver, tagSerial);
        
        secureTag = new SecureTag(memory);
        // Replaces the container set by the superclass. The earlier one was already queued and is
        // never removed, so both stay in the queue.
        capabilityContainer = new BasicCapabilityContainer(sectorReader);
        
    	uid = Arrays.copyOf(tagSerial, tagSerial.length);
    	description = "ISO/IEC 15693";
    	
    	queue.add(secureTag);
    	queue.add(capabilityContainer);
    	
    	sectorCount = numSectors;
    	sectorSize = blocksPerSector;
    	
    	// add support for sector reads
    	
        try
        {
        	// If this throws, the tag still works without sector reads and sectorInterface stays
        	// null.
        	sectorInterface = new SectorInterface(sectorReader, sectorCount, sectorSize);
        	queue.add(sectorInterface);
        }
        catch(ReaderException e)
        {
        	StatusChecker.warn("No support for sector interface");
        }
	}
	
	/**
	 * Verify sector number is correct.  Only sectors 1 - 3 are accepted.
	 * @param sector 1-3
	 * @return true when sector is in range
	 */
	private boolean isValidSector(int sector)
	{
		// Only 1 to 3 pass, regardless of sectorCount.
		return (sector >= 1) && (sector <= 3);
	}
	

	/**
	 * Handle writing sectored blocks.
	 * @param sector
	 * @param data
	 * @throws ReaderException
	 */
	@Override
	public void writeBlock(int sector, byte[] data) throws ReaderException
	{		
		if (isValidSector(sector))
		{
			// Sent as one byte only after the range check, so the cast never truncates.
			reader.writeSector((byte)sector, data);
		}
		else
		{
			throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
		}
	}	
	
	@Override
	public byte[] readBytes(int addr, int size) throws ReaderException
	{
    	// Reads and writes use the sector reader's flags but go through the multi-block memory.
    	return readRange(addr, size, sectorReader.getFlags()); 
	}

	@Override
	public void writeBytes(int addr, byte[] data) throws ReaderException
	{
		writeRange(addr, data, sectorReader.getFlags());
	}    

	
	/**
	 * Calculate the total number of addressable bytes for this tag.
	 * @return How many bytes total can this tag store.
	 * @throws ReaderException
	 */
	@Override
	public int getCapacity() throws ReaderException 
	{
		return getBlockCount() * getBytesPerBlock();
	}
	
	/**
	 * Read a range of bytes, clipped to the tag's capacity.
	 * @param start first byte to read
	 * @param count how many bytes to read
	 * @param flags request flags
	 * @throws ReaderException on error
	 */
	@Override
	public byte[] readRange(int start, int count, byte flags) throws ReaderException
	{
		int max = getCapacity();

		// Start must lie inside capacity, and count is clipped to the end as in the base class.
		if ((start < 0) || (start >= max))
		{
			throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
		}
		else if ((start + count) > max)
		{
			count = max - start;
		}
		
		return memory.readBytes(start, count, flags, getUid());
	}

    @Override
    public void setPacketSize(int size)
    {
    	// The superclass applies the size to the block and extended readers. This adds the
    	// multi-block memory and uses the size as the extended command's length.
    	super.setPacketSize(size);
    	
		memory.setMaxBlocksPerRead(packetSize);
		extendedCommand.setLength(packetSize);
    }    
	
	/**
	 * A range of bytes with an array of data supplied.
	 * @param start where to write the byte array first element
	 * @param data an array of data to be written
	 * @throws ReaderException
	 */
	@Override
	public void writeRange(int start, byte[] data, byte flags) throws ReaderException
	{
		// Writes are not clipped: any byte past capacity rejects the whole write.
		if ((start < 0) || ((data.length + start) > getCapacity()))
		{
			throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
		}
		else
		{
			memory.writeBytes(start, data, flags, getUid());
		}
	}
	
    
}
