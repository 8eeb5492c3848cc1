package nfc.tag;

import android.nfc.Tag;
import android.nfc.tech.NfcV;

import java.io.IOException;

/**
 * ISO15693 (type 5) tag accessed via NfcV, which takes and gives raw ISO15693 frames.
 */
public class NfcVTag extends TechTag {
  private final NfcV nfcV;

  public NfcVTag(Tag tag) {
    this(tag, NfcV.get(tag));
  }

  private NfcVTag(Tag tag, NfcV nfcV) {
    super(tag, nfcV, nfcV.getMaxTransceiveLength());
    this.nfcV = nfcV;
  }

  @Override
  protected byte[] send(byte[] frame) throws IOException {
    return nfcV.transceive(frame);
  }
}
