package nfc.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The cached objects of a tag, in the order they were added; flush marks them all dirty.
 */
public class OperationQueue {

    private final List<TextCodec> items = new ArrayList<>();

    public void add(TextCodec item) {
        items.add(item);
    }

    public void remove(TextCodec item) {
        items.remove(item);
    }

    public void flush() {
        for (TextCodec item : items) {
            item.markDirty();
        }
    }
}
