package app.util;

import java.util.HashMap;

/**
 * Creates the flag maps of the settings: parameter key to present or enabled.
 */
public final class BoolMapFactory {

    public static HashMap<Integer, Boolean> newMap() {
        return new HashMap<>();
    }
}
