/*
 * A type 4 tag that only replaces the name and description set by Type4Tag.
 */
package app.nfc;

import nfc.core.CardTransceiver;
import nfc.core.ReaderException;

/**
 * NFC ISO/IEC 14443-4 A tag
 *
 */
public class Type4ATag extends Type4Tag
{
	public Type4ATag(CardTransceiver transceiver, byte[] uid) throws ReaderException
	{
		super(transceiver, uid);

		name = "NFC type4A tag";
		description = "NFC type4A - ISO/IEC 14443A";
	}
}
