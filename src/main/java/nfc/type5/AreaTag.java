package nfc.type5;

import nfc.core.AreaSource;
import nfc.core.CardTransceiver;
import nfc.core.ReaderException;
import nfc.core.StatusChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * The base class for any tag that reports memory areas.  Subclasses provide the
 * count, start and length of each area.
 *
 */
public abstract class AreaTag extends NfcType5Tag implements AreaSource, AreaWriter
{
	/** The areas present in the device */
	protected List<TagArea> areas;

	public AreaTag(CardTransceiver transceiver, byte[] tagSerial) 
	{
		super(transceiver, tagSerial);
    	name = "Acme Type 5 tag";
    	areas = new ArrayList<TagArea>();
	}
	
	/**
	 * Get a particular area's length in bytes.
	 * @param area The area number to read, 1-based.
	 * @return The area's length in bytes.
	 * @throws ReaderException on error
	 */
	@Override
	public abstract int getAreaLength(int area) throws ReaderException;

	/**
	 * Get a particular area's first byte position.
	 * @param area The area number to read, 1-based.
	 * @return The area's first position as a byte aligned index.
	 * @throws ReaderException on error
	 */
	public abstract int getAreaStart(int area) throws ReaderException;

	/**
	 * Get the total number of areas.
	 * @return The number of memory areas present in the tag.
	 * @throws ReaderException on error
	 */		
	public abstract int getAreaCount() throws ReaderException;

	/**
	 * Rebuilds the area list from the tag. Old areas leave the queue before the list is cleared,
	 * so none stays queued after the rebuild.
	 */
	protected void refreshAreas() throws ReaderException
	{
		for (TagArea a : areas)
		{
			queue.remove(a);
		}
		
		areas.clear();
		
		int count = getAreaCount();
		
		// Areas are 1-based; a count of zero or less leaves the list empty.
		for (int i = 1; i <= count; i++)
		{
			TagArea a;
			
			try
			{
				a = new TagArea(this, getAreaStart(i), getAreaLength(i), extendedReader);
			}
			catch (ReaderException e)
			{
				StatusChecker.warn("Failed to initialize Area " + i);
				a = null;
			}
			
			if (a != null)
			{
				areas.add(a);
				queue.add(a);
			}
		}
	}
	
	/**
	 * Test an area to see if it is present in a device.
	 * @param area Which area to test
	 * @return <b>true</b> the area's index is valid
	 * @throws ReaderException
	 */
	protected boolean isValidArea(int area) throws ReaderException
	{
		// Calls getAreaCount on every test, so it can reach the tag and throw.
		return area >= 1 && area <= getAreaCount();
	}
}
