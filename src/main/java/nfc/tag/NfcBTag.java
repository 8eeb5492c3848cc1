/*
 * Wraps NfcB for TechTag: send hands each frame straight to NfcB.transceive in a single attempt,
 * while TechTag adds the modes, the connection handling and the logging around it.
 */
package nfc.tag;

import android.nfc.Tag;
import android.nfc.tech.NfcB;

import java.io.IOException;

/**
 * ISO 14443-3B tag accessed via NfcB, without retries.
 */
public class NfcBTag extends TechTag {
  private final NfcB nfcB;

  public NfcBTag(Tag tag) {
    this(tag, NfcB.get(tag));
  }

  private NfcBTag(Tag tag, NfcB nfcB) {
    super(tag, nfcB, nfcB.getMaxTransceiveLength());
    this.nfcB = nfcB;
  }

  @Override
  protected byte[] send(byte[] frame) throws IOException {
    return nfcB.transceive(frame);
  }
}
