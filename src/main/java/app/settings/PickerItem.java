package app.settings;

/**
 * An item of a picker list: getPickerViewText() gives the text it shows.
 */
public interface PickerItem {
    String getPickerViewText();
}
