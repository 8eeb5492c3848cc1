/*
 * Records one memory area's start and length along with its owning tag and block reader. markDirty
 * only sets dirty, which a new area already has set.
 */
package nfc.type5;

import nfc.commands.Iso15693BlockCommand;
import nfc.core.Refreshable;

public class TagArea implements Refreshable
{
	private AreaTag owner;
	private int start;
	private int length;
	private Iso15693BlockCommand reader;
	private boolean ready;
	private boolean dirty;
	
	public TagArea(AreaTag areaTag, int areaStart, int areaLength, Iso15693BlockCommand blockReader)
	{
		owner = areaTag;
		start = areaStart;
		length = areaLength;
		reader = blockReader;
		ready = true;
		dirty = true;
	}
	
	@Override
	public void markDirty()
	{
		dirty = true;
	}
}
