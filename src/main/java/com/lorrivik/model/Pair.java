package com.lorrivik.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Two values kept together, e.g. a file record and the codeset record it does not match.
 */
@Getter
@AllArgsConstructor
public class Pair<K, V> {
    /**
     * No equals or hashCode is generated, so pairs compare by identity.
     */
    private final K key;
    private final V value;
}
