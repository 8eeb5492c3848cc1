package constants;

/**
 * Codes {@link app.codes.CodeResolver} gives for key code 80 (KEYCODE_FOCUS): the first with
 * shift mode on, the second with it off. Distinct, and neither is -1 ("no match").
 */
public final class Dev {
  public static final int CODE_ALT_PROFIL = 1;
  public static final int CODE_ALT_PROFIL2 = 2;

  private Dev() { }
}
