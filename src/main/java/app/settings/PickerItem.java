package app.settings;

/**
 * An item of a picker list: a() gives the text it shows.
 */
public interface PickerItem {
    String a();
}
