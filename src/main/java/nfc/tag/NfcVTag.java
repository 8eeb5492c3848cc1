package nfc.tag;

import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.util.Log;

import nfc.core.ByteUtils;
import nfc.core.ReaderException;

import java.io.IOException;
import java.util.Arrays;

/**
 * ISO15693 (type 5) tag accessed via NfcV, which takes and gives raw ISO15693 frames.
 */
public class NfcVTag extends NfcTag {
  private NfcV nfcV;
  private int maxTransceiveLength;

  public NfcVTag(Tag tag) {
    super(tag);
    nfcV = NfcV.get(tag);
    maxTransceiveLength = nfcV.getMaxTransceiveLength();
  }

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

    if (!nfcV.isConnected()) {
      try {
        nfcV.close();
        nfcV.connect();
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

      byte[] bytes = nfcV.transceive(commandBytes);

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
