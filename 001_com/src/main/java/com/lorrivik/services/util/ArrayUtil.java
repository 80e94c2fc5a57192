/*
 * Static helpers that turn float arrays into factor or double arrays and convert between lists and
 * arrays. Lists become primitive arrays through reflection, and floats are widened only where
 * NumberUtil accepts them.
 */
package com.lorrivik.services.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ArrayUtil {

    /**
     * Every slot is set to 1.0f, so a new factors array leaves values unchanged when multiplied. A
     * size of 0 gives an empty array.
     */
    public static float[] initFactorsArray(int size) {
        float[] factors = new float[size];
        for (int i = 0; i < factors.length; i++) {
            factors[i] = 1.0f;
        }
        return factors;
    }

    /**
     * Copies the values of <code>{@param array}</code> accepted by
     * {@link NumberUtil#isValuable} into a {@code double[]} array.
     */
    public static double[] castFloatArrayToDouble(float[] array) {
        double[] result = new double[array.length];
        int position = 0;
        for (float value : array) {
            if (NumberUtil.isValuable(value))
                result[position++] = value;
        }
        // The result buffer has one slot per input value, but only accepted values are written.
        // Trimming to position drops the unused tail: if two of five values pass, a length-2 array
        // is returned.
        return Arrays.copyOf(result, position);
    }

    /**
     * primArrCls must be an array class such as int[].class; its component type, int, is the
     * element type of the new array. Array.set unboxes each element into that type, so an element
     * that cannot be converted makes it throw.
     */
    public static <P> P unboxToPrimitive(final List<?> boxedList, Class<P> primArrCls) {
        // unboxing class
        Class<?> primitiveType = primArrCls.getComponentType();
        // create array of the unboxing class - empty
        Object unboxedArray = java.lang.reflect.Array.newInstance(primitiveType, boxedList.size());

        // fill it with values

        for (int i = 0; i < boxedList.size(); i++) {
            Object element = boxedList.get(i);
            java.lang.reflect.Array.set(unboxedArray, i, element);
        }
        return primArrCls.cast(unboxedArray);
    }
    /**
     * Unlike Arrays.asList, this returns a separate, growable ArrayList holding the array's
     * elements.
     */
    public static <P> List<P> asList(final P[] array) {
        List<P> list = new ArrayList<P>();
        Collections.addAll(list,array);
        return list;
    }
}
