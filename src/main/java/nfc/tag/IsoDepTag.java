package nfc.tag;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;

/**
 * ISO 14443-4 (type 4) tag accessed via IsoDep, which takes and gives APDUs.
 */
public class IsoDepTag extends TechTag {
  private final IsoDep isoDep;

  public IsoDepTag(Tag tag) {
    this(tag, IsoDep.get(tag));
  }

  private IsoDepTag(Tag tag, IsoDep isoDep) {
    super(tag, isoDep, isoDep.getMaxTransceiveLength());
    this.isoDep = isoDep;
  }

  @Override
  protected byte[] send(byte[] frame) throws IOException {
    return isoDep.transceive(frame);
  }
}
