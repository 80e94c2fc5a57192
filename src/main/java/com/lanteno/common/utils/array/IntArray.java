/*
 * Keeps ints in a backing array that doubles when full; size marks the used prefix, and reads,
 * searches and copies look only there.
 */
package com.lanteno.common.utils.array;

import java.util.Arrays;

/**
 * A growing list of int values.
 */
public class IntArray {

    private int[] values = new int[16];
    private int size;

    public void add(int value) {
        if (size == values.length) {
            // Doubling from 16 means the 17th add grows the capacity to 32 and copies the old
            // values.
            values = Arrays.copyOf(values, size * 2);
        }
        values[size++] = value;
    }

    public void addAll(int[] added) {
        for (int value : added) {
            add(value);
        }
    }

    public int get(int index) {
        // Indexes at or past size throw even where capacity allows; a negative index fails on the
        // array access instead.
        if (index >= size) {
            throw new IndexOutOfBoundsException("Index " + index + " >= size " + size);
        }
        return values[index];
    }

    public int size() {
        return size;
    }

    /** The first index holding the value, or -1. */
    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public int[] toArray() {
        return Arrays.copyOf(values, size);
    }
}
