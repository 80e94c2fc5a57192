/*
 * Pairs two lists index by index and returns a stream of key-value pairs.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.lang3.Validate;

public class PairUtil {

    public static <K, V> Stream<Pair<K, V>> stream(final List<K> keys, final List<V> values) {

        Validate.notNull(keys);
        Validate.notNull(values);
        // A null list or unequal list sizes fail here, before any pair is built.
        Validate.validState(keys.size() == values.size());

        final List<Pair<K, V>> pairs = new ArrayList<>();

        for (int i = 0; i < keys.size(); i++) {
            pairs.add(new Pair<>(keys.get(i), values.get(i)));
        }

        return pairs.stream();
    }

}
