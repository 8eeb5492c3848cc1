package nfc.type5;

import nfc.commands.Iso15693Reader;

/**
 * A queued Tag object wrapping the tag's block reader.
 *
 */
public class ReaderTag extends TagBase
{
	/**
	 * Type5Tag queues this wrapper around the same reader instance the tag itself uses.
	 */
	protected Iso15693Reader transceiver;
	
	public ReaderTag(Iso15693Reader baseTransceiver)
	{
		transceiver = baseTransceiver;
	}
}
