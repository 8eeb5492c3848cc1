/*
 * Checks ISO 7816 status words and sends the stack's log messages to the Android log. Any failed
 * check throws CMD_FAILED and carries the response that failed.
 */
package nfc.core;

import android.util.Log;

/**
 * ISO 7816 status word check and the stack's log output.
 */
public final class StatusChecker {

    private static final String TAG = "NfcStack";

    private StatusChecker() {
    }

    /**
     * Requires the response to end with the status word 90 00.
     */
    public static void checkStatus(byte[] response) throws ReaderException {
        // A response shorter than two bytes has no status word, so a null or one-byte response
        // fails at once.
        if (response == null || response.length < 2) {
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED, response);
        }
        // Only the last two bytes are checked: 6A 82 90 00 passes, while 90 00 6A 82 fails.
        if (response[response.length - 2] != (byte) 0x90 || response[response.length - 1] != 0x00) {
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED, response);
        }
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }
}
