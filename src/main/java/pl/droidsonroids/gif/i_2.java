/*
 * Holds two integer constants, 0 and 1, and two static two-element integer arrays.
 */
package pl.droidsonroids.gif;

public final class i_2 {
    public static final int c = 0;
    public static final int d = 1;

  public static final int[] a = {
          2130968811,
          2130968847,
  };
  public static final int[] b = {
          2130968809,
          2130968896,
  };
}
