/*
 * Null-tolerant string and Integer helpers that return a fallback value instead of throwing.
 */
package app.nfc.util;

public final class StringUtils {

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  /**
   * Null, empty and whitespace-only text are blank.
   */
  public static boolean isBlank(String s) {
    return s == null || s.trim().length() == 0;
  }

  public static boolean isNotEmpty(String s) {
    return !isEmpty(s);
  }

  public static String formatHex(Integer i) {
    // Pads to eight upper-case hex digits, e.g. 255 gives 000000FF; negatives print their
    // two's-complement form, so -1 gives FFFFFFFF.
    return i != null ? String.format("%08X", i) : "";
  }

  public static int parseInt(String s) {
    return parseIntOrDefault(s, 0);
  }

  public static int parseIntOrDefault(String s, int defaultValue) {
    int i = defaultValue;
    // Text that does not parse keeps the default, e.g. "12a", " 5" or "99999999999" (which
    // overflows int).
    if (s != null && s.length() > 0) {
      try {
        i = Integer.parseInt(s);
      }
      catch (Exception e) {
      }
    }
    return i;
  }

  public static String toStringOrEmpty(Integer i) {
    return toStringOrDefault(i, "");
  }

  public static String toStringOrDefault(Integer i, String defaultValue) {
    return i != null ? i + "" : defaultValue;
  }

  public static String emptyIfNull(String s) {
    return s != null ? s : "";
  }
}
