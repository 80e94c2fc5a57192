/*
 * Appends ints to a backing array that starts with 16 slots and doubles whenever it fills.
 */
package com.lanteno.common.utils.arraylist;

import java.util.Arrays;

/**
 * A growing list of int values.
 */
public class IntArray {

    private int[] values = new int[16];
    private int size;

    public void add(int value) {
        if (size == values.length) {
            values = Arrays.copyOf(values, size * 2);
        }
        values[size++] = value;
    }
}
