/*
 * Maps a key code plus a shift flag to an app code; only KEYCODE_FOCUS is mapped, and every other
 * key gives -1.
 */
package app.codes;

import android.view.KeyEvent;

import constants.Dev;

public class CodeResolver {

  public static int resolveCode(int keyCode, boolean shiftMode) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_FOCUS:
        return shiftMode ? Dev.CODE_ALT_PROFIL : Dev.CODE_ALT_PROFIL2;
    }

    return -1;
  }
}
