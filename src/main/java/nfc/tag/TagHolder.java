/*
 * Keeps only the Android Tag taken from an NfcTag.
 */
package nfc.tag;

import android.nfc.Tag;

import nfc.core.CardTransceiver;

/**
 * Wrapper for Nfc Tag.
 */
public class TagHolder {
  public Tag tag;

  public static TagHolder wrap(CardTransceiver tag) {
    // The argument is cast to NfcTag; any other CardTransceiver throws ClassCastException.
    return new TagHolder((NfcTag) tag);
  }

  public TagHolder(NfcTag tag) {
    this.tag = tag.getTag();
  }
}
