package nfc.tag;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.util.Log;

import nfc.core.ByteUtils;
import nfc.core.ReaderException;

import java.io.IOException;
import java.util.Arrays;

/**
 * A tag reached through one android.nfc technology that takes and gives raw frames (NfcV, IsoDep,
 * NfcB): the modes, connection and logging of NfcATag around the technology's transceive.
 */
abstract class TechTag extends NfcTag {
  private final TagTechnology technology;
  private final int maxTransceiveLength;

  TechTag(Tag tag, TagTechnology technology, int maxTransceiveLength) {
    super(tag);
    this.technology = technology;
    this.maxTransceiveLength = maxTransceiveLength;
  }

  /** The technology's own transceive. */
  protected abstract byte[] send(byte[] frame) throws IOException;

  @Override
  public byte[] transceive(Object logger, String commandName, byte[] commandBytes) throws ReaderException {
    String result;

    if (isMainThread()) {
      throw new ReaderException(ReaderException.ErrorCode.TAG_CMD_CALLED_FROM_UI_THREAD);
    }

    // EVAL mode: the command is only logged and handed back in the exception
    if (this.mode == TagMode.EVAL) {
      result = String.format("==> EVAL " + commandName + " command: %s", ByteUtils.toHexString(commandBytes));
      Log.d(logger.toString(), result);
      throw new ReaderException(ReaderException.ErrorCode.TRANSCEIVE_EVAL_MODE,
          Arrays.copyOf(commandBytes, commandBytes.length));
    }

    if (this.mode == TagMode.EVAL_RECORD) {
      throw new ReaderException(ReaderException.ErrorCode.NOT_IMPLEMENTED);
    }

    // collect every  command (in record-mode)
    if (this.mode == TagMode.RECORD) {
      records.add(commandBytes);
    }

    if (!technology.isConnected()) {
      try {
        technology.close();
        technology.connect();
      }
      catch (IOException e) {
        throw new ReaderException(ReaderException.ErrorCode.TAG_NOT_IN_THE_FIELD);
      }
    }

    try {
      if (this.mode != TagMode.SILENT) {
        result = String.format("==> Send " + commandName + " command: %s", ByteUtils.toHexString(commandBytes));
        Log.d(logger.toString(), result);
      }

      byte[] bytes = send(commandBytes);

      if (this.mode != TagMode.SILENT) {
        result = String.format("Response: %s", ByteUtils.toHexString(bytes));
        Log.d(logger.toString(), result);
      }
      return bytes;
    }
    catch (Exception e) {
      throw new ReaderException(e);
    }
  }

  @Override
  public int getMaxTransceiveLength2() {
    return maxTransceiveLength;
  }

  @Override
  public int getMaxRecordLength() {
    return maxTransceiveLength;
  }
}
