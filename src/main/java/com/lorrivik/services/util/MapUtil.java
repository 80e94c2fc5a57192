package com.lorrivik.services.util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.Validate;

/**
 * Util class for map operations
 */
public class MapUtil {

    /**
     * Check whether all keys contain in map
     *
     * @param map  - the map to scan through
     * @param keys - at least one key to check
     * @return true if all keys in map, false - else (and if input map is empty)
     */
    public static <K> boolean containsAllKeys(Map<K, ?> map, K... keys) {
        // An empty key list returns true for any map, including an empty one.
        Validate.notNull(map);
        for (K key : keys) {
            if (!map.containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check whether at least one key from the keys list contains in map
     *
     * @param map  - the map to scan through. Cannot be <code>null</code>.
     * @param keys - at least one key to check
     * @return true if at least one key in map, false - else (and if input map is empty)
     */
    public static <K> boolean containsAtLeastOneKey(Map<K, ?> map, K... keys) {
        // An empty key list returns false.
        Validate.notNull(map);
        for (K key : keys) {
            if (map.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether all values in the map satisfy the input condition
     *
     * @param map       - the map to scan through. Cannot be <code>null</code>.
     * @param condition condition to check
     * @param <K>       - key generic type
     * @param <V>       - value generic type
     * @return true if all values satisfy the condition, <code>false</code> otherwise
     */
    public static <K, V> boolean checkIfAllValuesSatisfyCondition(Map<K, V> map, Function<V, Boolean> condition) {
        Validate.notNull(map);
        Validate.notNull(condition);
        // An empty map returns true; a condition that returns null makes the unboxing throw.
        for (K key : map.keySet()) {
            if (!condition.apply(map.get(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Extracts a map from another one based on key list
     *
     * @param map     - the map, from which a part will be copied. Cannot be <code>null</code>.
     * @param keyList - the keys, which will be copied into a new map
     * @param <K>     - key generic type
     * @param <V>     - value generic type
     * @return a new map (not connected with the given one), filled with entries from the input map by key list
     */
    public static <K, V> Map<K, V> copy(Map<K, V> map, K... keyList) {
        Validate.notNull(map);
        Map<K, V> newMap = new HashMap<>();
        for (K k : keyList) {
            // Keys missing from the source are skipped, so the result may have fewer entries than
            // keys given; the values are shared with the source, not copied.
            if (map.containsKey(k)) {
                newMap.put(k, map.get(k));
            }
        }
        return newMap;
    }

    /**
     * Moves the entries with the given keys from the map to a new map
     *
     * @param map     - the original map, from which the entries are removed. Cannot be <code>null</code>.
     * @param keyList - the keys, which will be moved into a new map
     * @param <K>     - key generic type
     * @param <V>     - value generic type
     * @return a new map with the moved entries
     */
    public static <K, V> Map<K, V> cut(Map<K, V> map, K... keyList) {
        Validate.notNull(map);
        Map<K, V> newMap = new HashMap<>();
        for (K key : keyList) {
            // The source map is changed: matched entries are removed from it, so it must support
            // remove.
            if (map.containsKey(key)) {
                newMap.put(key, map.get(key));
                map.remove(key);
            }
        }
        return newMap;
    }
}
