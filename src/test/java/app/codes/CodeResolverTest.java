/*
 * Checks that resolveCode turns key code 80 into Dev.CODE_ALT_PROFIL when the flag is true and
 * into CODE_ALT_PROFIL2 when it is false, while code 81 gives -1.
 */
package app.codes;

import static org.junit.Assert.assertEquals;

import constants.Dev;
import org.junit.Test;

public class CodeResolverTest {

  @Test
  public void focusKeyResolvesByShiftModeOthersGiveMinusOne() {
    assertEquals(Dev.CODE_ALT_PROFIL, CodeResolver.resolveCode(80, true));
    assertEquals(Dev.CODE_ALT_PROFIL2, CodeResolver.resolveCode(80, false));
    assertEquals(-1, CodeResolver.resolveCode(81, true));
  }
}
