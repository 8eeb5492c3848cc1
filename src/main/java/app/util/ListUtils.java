package app.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List helpers. Every list returned can be changed: callers add to it after creating it.
 */
public final class ListUtils {

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static <T> List<T> newList() {
        return new ArrayList<>();
    }
}
