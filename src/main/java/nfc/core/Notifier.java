package nfc.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered object that its cached data is out of date.
 */
public class Notifier {

    private final List<Invalidatable> items = new ArrayList<>();

    public void add(Invalidatable item) {
        items.add(item);
    }

    public void invalidateAll() {
        for (Invalidatable item : items) {
            item.invalidate();
        }
    }
}
