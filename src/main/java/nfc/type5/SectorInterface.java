package nfc.type5;

import nfc.commands.Iso15693VicinityCommands;
import nfc.core.ReaderException;
import nfc.core.Refreshable;

/**
 * The sector layout of a vicinity tag: a number of sectors of a fixed number of blocks each,
 * reached through the vicinity commands. Only the layout is checked: no caller reads sectors through it.
 */
public class SectorInterface implements Refreshable
{
	/**
	 * @throws ReaderException BAD_PARAMETER when the layout has no sector or no block
	 */
	public SectorInterface(Iso15693VicinityCommands sectorReader, int sectorCount, int sectorBlocks) throws ReaderException
	{
		if (sectorReader == null || sectorCount <= 0 || sectorBlocks <= 0)
		{
			throw new ReaderException(ReaderException.ErrorCode.BAD_PARAMETER);
		}
	}

	/** Nothing is read from the tag here, so nothing is cached. */
	@Override
	public void markDirty()
	{
	}
}
