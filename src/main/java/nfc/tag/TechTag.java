package nfc.tag;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.util.Log;

import nfc.core.ByteUtils;
import nfc.core.ReaderException;

import java.io.IOException;
import java.util.Arrays;

/**
 * A tag reached through one android.nfc technology that takes and gives raw frames (NfcA, NfcV,
 * IsoDep, NfcB), without retries: the modes, connection and logging around the technology's
 * transceive.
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
    String msg;

    // Unlike NfcARetryTag, every mode is refused on the main thread, SILENT included.
    if (isMainThread()) {
      throw new ReaderException(ReaderException.ErrorCode.TAG_CMD_CALLED_FROM_UI_THREAD);
    }

    // EVAL mode: the command is only logged and handed back in the exception
    if (this.mode == TagMode.EVAL) {
      msg = String.format("==> EVAL " + commandName + " command: %s", ByteUtils.toHexString(commandBytes));
      Log.d(logger.toString(), msg);

      // The exception gets its own copy, not the caller's array.
      byte[] copy = Arrays.copyOf(commandBytes, commandBytes.length);
      throw new ReaderException(ReaderException.ErrorCode.TRANSCEIVE_EVAL_MODE, copy);
    }

    // EVAL_RECORD is not supported by this tag
    if (this.mode == TagMode.EVAL_RECORD) {
      throw new ReaderException(ReaderException.ErrorCode.NOT_IMPLEMENTED);
    }

    // collect every  command (in record-mode)
    if (this.mode == TagMode.RECORD) {
      // The caller's array is stored as is, not copied.
      records.add(commandBytes);
    }

    // Closes the stale handle before reconnecting. Failure to connect is reported as the tag being
    // out of the field.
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
      // SILENT suppresses request and response logging.
      if (this.mode != TagMode.SILENT) {

        msg = String.format("==> Send " + commandName + " command: %s", ByteUtils.toHexString(commandBytes));
        Log.d(logger.toString(), msg);
      }

      // Single attempt; retries is ignored here, and any failure is wrapped in ReaderException.
      byte[] bytes = send(commandBytes);

      if (this.mode != TagMode.SILENT) {
        msg = String.format("Response: %s", ByteUtils.toHexString(bytes));
        Log.d(logger.toString(), msg);
      }
      return bytes;
    }
    catch (Exception e) {
      throw new ReaderException(e);
    }
  }

  @Override
  public int getMaxTransceiveLength() {
    return maxTransceiveLength;
  }

  @Override
  public int getMaxRecordLength() {
    return maxTransceiveLength;
  }
}
