package com.lanteno.common.utils.arraylist;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Float array helpers.
 */
public class FloatArray {

    /**
     * The indexes of the values in ascending order of value (a stable order: equal values keep
     * their index order; NaN sorts last). The values themselves are not changed.
     */
    public static int[] sort(float[] values) {
        // Boxed indexes, because only object arrays sort with a comparator; that sort is stable,
        // which keeps equal values in index order.
        Integer[] indexes = new Integer[values.length];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = i;
        }
        Arrays.sort(indexes, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                // Float.compare puts NaN after every number and -0.0 before 0.0.
                return Float.compare(values[a], values[b]);
            }
        });
        int[] result = new int[indexes.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = indexes[i];
        }
        return result;
    }
}
