package com.selrobex.starrtcsdk.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each business key (a live id, a peer id, "preview", "loopback") a stable small int, used
 * as the stream's oid until the key is released.
 */
public class BusinessIndexUtils {
    private static final Map<String, Integer> indexes = new HashMap<>();
    private static int next = 1;

    public static synchronized int getIndex(String key) {
        Integer index = indexes.get(key);
        if (index == null) {
            index = next++;
            indexes.put(key, index);
        }
        return index;
    }

    public static synchronized void removeIndex(String key) {
        indexes.remove(key);
    }

    public static void releaseIndex(String key) {
        removeIndex(key);
    }

    public static int getBusinessIndex(String key) {
        return getIndex(key);
    }

    public static void releaseBusinessIndex(String key) {
        removeIndex(key);
    }
}
