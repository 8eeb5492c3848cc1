/*
 * Queued tag object that holds the multi-block transport it is given; enabled starts true.
 */
package nfc.type5;

import nfc.commands.Iso15693VicinityMultiBlockIo;

public class SecureTag extends TagBase
{
	private boolean enabled = true;
	protected Iso15693VicinityMultiBlockIo transport;
	
	public SecureTag(Iso15693VicinityMultiBlockIo baseTransceiver)
	{
		transport = baseTransceiver;
	}
}
