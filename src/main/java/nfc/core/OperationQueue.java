package nfc.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The cached objects of a tag, in the order they were added; flush marks them all dirty.
 */
public class OperationQueue {

    private final List<Refreshable> items = new ArrayList<>();

    public void add(Refreshable item) {
        items.add(item);
    }

    public void remove(Refreshable item) {
        items.remove(item);
    }

    public void flush() {
        for (Refreshable item : items) {
            item.markDirty();
        }
    }
}
