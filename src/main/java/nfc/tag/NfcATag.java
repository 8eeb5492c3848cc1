package nfc.tag;

import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.util.Log;

import nfc.core.ByteUtils;
import nfc.core.ReaderException;

import java.io.IOException;
import java.util.Arrays;

/**
 * Tag accessed via NfcA, without retries.
 */
public class NfcATag extends NfcTag {
  private NfcA nfcA;
  private int maxTransceiveLength;

  public NfcATag(Tag tag) {
    super(tag);
    nfcA = NfcA.get(tag);
    maxTransceiveLength = nfcA.getMaxTransceiveLength();
  }

  @Override
  public byte[] transceive(Object logger, String commandName, byte[] commandBytes) throws ReaderException {
    String result;

    // Unlike NfcARetryTag, every mode is refused on the main thread, SILENT included.
    if (isMainThread()) {
      throw new ReaderException(ReaderException.ErrorCode.TAG_CMD_CALLED_FROM_UI_THREAD);
    }

    // EVAL mode: the command is only logged and handed back in the exception
    if (this.mode == TagMode.EVAL) {
      result = String.format("==> EVAL " + commandName + " command: %s", ByteUtils.toHexString(commandBytes));
      Log.d(logger.toString(), result);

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
    if (!nfcA.isConnected()) {
      try {
        nfcA.close();
        nfcA.connect();
      }
      catch (IOException e) {
        throw new ReaderException(ReaderException.ErrorCode.TAG_NOT_IN_THE_FIELD);
      }
    }

    try {
      // SILENT suppresses request and response logging.
      if (this.mode != TagMode.SILENT) {

        result = String.format("==> Send " + commandName + " command: %s", ByteUtils.toHexString(commandBytes));
        Log.d(logger.toString(), result);
      }

      // Single attempt; retries is ignored here, and any failure is wrapped in ReaderException.
      byte[] bytes = nfcA.transceive(commandBytes);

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

  @Override
  public void setTimeout(int timeout) {
  }
}
