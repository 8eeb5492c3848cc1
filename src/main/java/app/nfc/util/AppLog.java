/*
 * Thin wrappers over android.util.Log, each passing the tag and message straight through at a
 * fixed level.
 */
package app.nfc.util;

import android.util.Log;

/**
 * The app's log calls, each at its Android log level.
 */
public final class AppLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * log writes at verbose level. debug and logDebug both write at debug level, and logInfo and
     * logNotice both write at info level.
     */
    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logNotice(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
