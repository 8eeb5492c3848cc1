package dialog;

import app.settings.NamedValue;

/**
 * Receives the row picked in a picker dialog, with the type the dialog was opened with.
 */
public interface ItemSelectListener {
    void onItemSelected(NamedValue item, int type, int position);
}
