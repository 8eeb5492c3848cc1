/*
 * Process-wide store for one private SharedPreferences file. A single lazily created instance is
 * shared by all callers. Values are read and written through untyped get and put methods. The
 * runtime type of the value or default picks the typed getter or putter: Boolean, Integer, Float,
 * Long or String.
 */
package app.nfc.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

  /**
   * Every get and put goes to this one file name.
   */
  private String prefsName = "nfc_dali";
  /**
   * volatile makes sure another thread sees a fully built instance once the double-checked lock in
   * getInstance has published it.
   */
  private static volatile PrefsStore instance;

  public static PrefsStore getInstance() {
    if (instance == null) {
      synchronized (PrefsStore.class) {
        if (instance == null) {
          instance = new PrefsStore();
        }
      }
    }
    return instance;
  }

  /**
   * Reads dispatch on the default's runtime type. A null default, or any other type, returns null
   * without reading. SharedPreferences throws ClassCastException if the stored value's type
   * differs from the default's type. For example, asking with 0 for a key stored as a String fails
   * that way.
   */
  private Object readPref(Context context, String prefsName, String prefName, Object value) {
    SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

    if (value instanceof Boolean) {
      return prefs.getBoolean(prefName, (Boolean) value);
    }
    else if (value instanceof Integer) {
      return prefs.getInt(prefName, (Integer) value);
    }
    else if (value instanceof Float) {
      return prefs.getFloat(prefName, (Float) value);
    }
    else if (value instanceof Long) {
      return prefs.getLong(prefName, (Long) value);
    }
    else if (value instanceof String) {
      return prefs.getString(prefName, (String) value);
    }
    return null;
  }

  /**
   * Values of any other type, and null, leave the file untouched, because the method returns
   * before apply.
   */
  private void writePref(Context context, String prefsName, String prefName, Object value) {
    SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();

    if (value instanceof Boolean) {
      editor.putBoolean(prefName, (Boolean) value);
    }
    else if (value instanceof Integer) {
      editor.putInt(prefName, (Integer) value);
    }
    else if (value instanceof Float) {
      editor.putFloat(prefName, (Float) value);
    }
    else if (value instanceof Long) {
      editor.putLong(prefName, (Long) value);
    }
    else if (value instanceof String) {
      editor.putString(prefName, (String) value);
    }
    else {
      return;
    }
    // apply commits to memory at once and writes to disk in the background, so a get right after
    // put sees the new value.
    editor.apply();
  }

  public Object get(Context context, String prefName, Object defaultValue) {
    return readPref(context, prefsName, prefName, defaultValue);
  }

  public void put(Context context, String prefName, Object value) {
    writePref(context, prefsName, prefName, value);
  }
}
