/*
 * Sends raw commands to a type 2 tag over NfcA, under the mode set through NfcTag. EVAL only logs
 * the command and throws it back. EVAL_RECORD logs and records it, then returns one zero byte
 * without sending. RECORD records the command and then sends it. Other modes just send. Before
 * sending it reconnects if needed. It resends on a lone 0x02 reply or a lost tag, up to the
 * inherited retries count.
 */
package nfc.tag;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.NfcA;
import android.util.Log;

import nfc.core.ByteUtils;
import nfc.core.ReaderException;

import java.io.IOException;
import java.util.Arrays;

/**
 * NFC type 2 tag accessed via NfcA; failed commands are retried.
 */
public class NfcARetryTag extends NfcTag {

  NfcA nfcA;
  private int maxTransceiveLength;

  public NfcARetryTag(Tag tag) {
    super(tag);
    nfcA = NfcA.get(tag);
    // Read once here; both length getters return this cached value.
    maxTransceiveLength = nfcA.getMaxTransceiveLength();
  }

  @Override
  public byte[] transceive(Object logger, String commandName, byte[] commandBytes) throws ReaderException {
    String msg;

    // in SILENT mode calls from main thread are possible
    if (this.mode != TagMode.SILENT && isMainThread()) {
      throw new ReaderException(ReaderException.ErrorCode.TAG_CMD_CALLED_FROM_UI_THREAD);
    }

    // EVAL mode: the command is only logged and handed back in the exception
    if (this.mode == TagMode.EVAL) {
      msg = String.format("==> EVAL " + commandName + " command: %s", ByteUtils.toHexString(commandBytes));
      Log.d(logger.toString(), msg);

      // The copy gives the exception its own array, unaffected by later changes to commandBytes by
      // the caller.
      byte[] copy = Arrays.copyOf(commandBytes, commandBytes.length);
      throw new ReaderException(ReaderException.ErrorCode.TRANSCEIVE_EVAL_MODE, copy);
    }

    // EVAL_RECORD mode: the command is only logged and recorded, not sent
    if (this.mode == TagMode.EVAL_RECORD) {
      msg = String.format("==> EVAL_RECORD " + commandName + " command: %s", ByteUtils.toHexString(commandBytes));
      Log.d(logger.toString(), msg);

      // The array itself is stored, not a copy, so the caller should not reuse it after the call.
      records.add(commandBytes);
      return new byte[]{(byte) 0x00};
    }

    // collect every  command (in record-mode)
    if (this.mode == TagMode.RECORD) {
      records.add(commandBytes);
    }

    // If the connection dropped, it is closed and reopened. An IOException here is reported as the
    // tag having left the field.
    if (!nfcA.isConnected()) {
      try {
        nfcA.close();
        nfcA.connect();
      }
      catch (IOException e) {
        throw new ReaderException(ReaderException.ErrorCode.TAG_NOT_IN_THE_FIELD);
      }
    }

    // Counts down from retries to 0, so retries = 2 gives up to three attempts (2, 1, 0).
    for (int retry = retries; retry >= 0; retry--) {

      try {
        if (this.mode != TagMode.SILENT) {
          msg = String.format("==> Send " + commandName + " command: %s", ByteUtils.toHexString(commandBytes));
          Log.d(logger.toString(), msg);
        }

        byte[] bytes = nfcA.transceive(commandBytes);

        if (this.mode != TagMode.SILENT) {
          msg = String.format("Response: %s", ByteUtils.toHexString(bytes));
          Log.d(logger.toString(), msg);
        }

        // A single 0x02 byte is resent while attempts remain. On the last attempt (retry 0) it is
        // returned to the caller as is.
        if (bytes.length == 1 && bytes[0] == (byte) 0x02 && retry > 0) {
          Log.d(logger.toString(), "Transceive failed. Trying again...");
        }
        else {
          return bytes;
        }
      }
      catch (TagLostException e) {
        // A lost tag is retried too, but on the final attempt it becomes TAG_NOT_IN_THE_FIELD.
        if (retry == 0) {
          throw new ReaderException(ReaderException.ErrorCode.TAG_NOT_IN_THE_FIELD);
        }
        Log.d(logger.toString(), "Transceive failed. Trying again...");
      }
      catch (Exception e) {
        // Any other failure, such as an IOException or a timeout, is wrapped and thrown without
        // retrying.
        throw new ReaderException(e);
      }
    }
    throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED);
  }

  @Override
  public int getMaxTransceiveLength() {
    return maxTransceiveLength;
  }

  @Override
  public int getMaxRecordLength() {
    // Recorded commands are limited to the same length as a single transceive.
    return maxTransceiveLength;
  }

  @Override
  public void setTimeout(int timeout) {
  }
}
