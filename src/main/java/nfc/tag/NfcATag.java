/*
 * Minimal NfcA tag: the TechTag base receives the NfcA technology and its max transceive length.
 * Each frame is sent with one NfcA transceive and no retry.
 */
package nfc.tag;

import android.nfc.Tag;
import android.nfc.tech.NfcA;

import java.io.IOException;

/**
 * Tag accessed via NfcA, without retries.
 */
public class NfcATag extends TechTag {
  private final NfcA nfcA;

  public NfcATag(Tag tag) {
    this(tag, NfcA.get(tag));
  }

  /**
   * The private constructor lets NfcA.get run once and feed both the super call and the field.
   */
  private NfcATag(Tag tag, NfcA nfcA) {
    super(tag, nfcA, nfcA.getMaxTransceiveLength());
    this.nfcA = nfcA;
  }

  @Override
  protected byte[] send(byte[] frame) throws IOException {
    return nfcA.transceive(frame);
  }

  @Override
  public void setTimeout(int timeout) {
  }
}
