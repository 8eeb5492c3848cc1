/*
 * Wraps a name as a PickerItem; getPickerViewText shows a null name as the text "null", while
 * getText returns it as is.
 */
package app.settings;

public class NamedValue implements PickerItem {

    private String text;

    public NamedValue(String name) {
        this.text = name;
    }

    @Override
    public String getPickerViewText() {
        return "" + text;
    }

    public String getText() {
        return text;
    }
}
