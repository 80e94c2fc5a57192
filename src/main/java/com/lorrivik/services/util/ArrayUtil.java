/*
 * Reorders and converts primitive numeric arrays of per-sample data. The merge methods place
 * values from two arrays into the order of a combined ID list. They find each ID by a linear
 * search in the two partial ID lists, and the lane-sample overloads only extract IDs from
 * LaneSampleUtil before delegating. The cast methods copy between float, double and int arrays and
 * can drop elements that NumberUtil.isValuable rejects, so their results may be shorter than the
 * input. The other helpers pick elements by index, build an all-ones array, unbox a list by
 * reflection and copy an array into a growable list.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.entity.LaneSample;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ArrayUtil {

    public static float[] mergeByLaneSamples(float[] array1, float[] array2,  List<LaneSample> laneSamples1, List<LaneSample> laneSamples2, List<LaneSample> allLaneSamples) {
        return merge(array1, array2, LaneSampleUtil.getIds(laneSamples1), LaneSampleUtil.getIds(laneSamples2), LaneSampleUtil.getIds(allLaneSamples));
    }

    public static float[] mergeByAdditionalLaneSamples(float[] array1, float[] array2,  List<LaneSample> laneSamples1, List<LaneSample> laneSamples2, List<LaneSample> allLaneSamples) {
        return mergeWithAdditionalSamples(array1, array2, LaneSampleUtil.getIds(laneSamples1), LaneSampleUtil.getIds(laneSamples2), LaneSampleUtil.getIds(allLaneSamples));
    }

    /**
     * The result length is array1.length + array2.length, so allIDs must hold at least that many
     * IDs. Each slot takes the value whose ID sits at the same position in allIDs. An ID found in
     * both lists ends with array2's value because that lookup runs second, and an ID found in
     * neither stays 0. Example: ids1=[7], ids2=[3], allIDs=[3,7] gives [array2[0], array1[0]].
     */
    public static float[] merge(float[] array1, float[] array2, List<Long> ids1, List<Long> ids2, List<Long> allIDs) {
        float[] result = new float[array1.length + array2.length];

        for (int i = 0; i < result.length; i++) {
            long id = allIDs.get(i);
            int index = ids1.indexOf(id);
            if (index != -1) {
                result[i] = array1[index];
            }

            index = ids2.indexOf(id);
            if (index != -1) {
                result[i] = array2[index];
            }
        }
        return result;
    }

    /**
     * Uses the same lookup as merge, but the result is sized by allIDs. IDs absent from both lists
     * simply leave 0 slots, rather than the size being fixed by the two arrays.
     */
    public static float[] mergeWithAdditionalSamples(float[] array1, float[] array2, List<Long> ids1, List<Long> ids2, List<Long> allIDs) {
        float[] result = new float[allIDs.size()];

        for (int i = 0; i < result.length; i++) {
            long id = allIDs.get(i);
            int index = ids1.indexOf(id);
            if (index != -1) {
                result[i] = array1[index];
            }

            index = ids2.indexOf(id);
            if (index != -1) {
                result[i] = array2[index];
            }
        }
        return result;
    }

    /**
     * Slot i becomes array[indexes[i]]. Indexes may repeat or reorder elements, and any
     * out-of-range index throws ArrayIndexOutOfBoundsException.
     */
    public static float[] createNew(float[] array, int[] indexes) {
        float[] newArray = new float[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            newArray[i] = array[indexes[i]];
        }

        return newArray;
    }

    /**
     * Every slot starts at 1, the multiplicative identity. Size 0 gives an empty array, and a
     * negative size throws NegativeArraySizeException.
     */
    public static float[] initFactorsArray(int size) {
        float[] factors = new float[size];
        for (int i = 0; i < factors.length; i++) {
            factors[i] = 1;
        }

        return factors;
    }

    public static double[] castToDouble(float [] array) {
        return castToDouble(array, true);
    }

    /**
     * Kept values are packed from the front and position counts them, so Arrays.copyOf trims the
     * unused tail. With checkIfNaN false, the output is a full-length widened copy.
     */
    public static double[] castToDouble(float [] array, boolean checkIfNaN) {
        double[] result = new double[array.length];
        int position = 0;
        for (float value : array) {
            if (checkIfNaN) {
                if (NumberUtil.isValuable(value)) {
                    result[position++] = (double) value;
                }
            } else {
                result[position++] = (double) value;
            }
        }
        return Arrays.copyOf(result, position);
    }

    public static float[] castToFloat(double [] array) {
        return castToFloat(array, true);
    }

    public static float[] castToFloat(double [] array, boolean checkIfNaN) {
        float[] result = new float[array.length];
        int position = 0;
        for (double value : array) {
            if (checkIfNaN) {
                if (NumberUtil.isValuable(value)) {
                    result[position++] = (float) value;
                }
            } else {
                result[position++] = (float) value;
            }
        }
        return Arrays.copyOf(result, position);
    }

    /**
     * The (int) cast truncates toward zero and saturates at Integer.MIN_VALUE or MAX_VALUE. When
     * the check is off, a NaN becomes 0.
     */
    public static int[] castToInt(double [] array, boolean checkIfNaN) {
        int[] result = new int[array.length];
        int position = 0;
        for (double value : array) {
            if (checkIfNaN) {
                if (NumberUtil.isValuable(value)) {
                    result[position++] = (int) value;
                }
            } else {
                result[position++] = (int) value;
            }
        }
        return Arrays.copyOf(result, position);
    }

    /** <P> Will unbox a list of wrapped primitives into a primitive array using the java.lang.reflect API. List should
     * not contain null values **/
    public static <P> P unboxToPrimitive(List<?> boxedList, Class<P> primArrCls) {
        // getComponentType is null unless primArrCls is an array class, which makes
        // Array.newInstance throw. Array.set unboxes each element and allows widening, so an
        // Integer can fill a long[], but a mismatched type throws IllegalArgumentException.
        Class<?> primitiveType = primArrCls.getComponentType();
        Object unboxedArray = Array.newInstance(primitiveType, boxedList.size());
        for (int i = 0; i < boxedList.size(); ++i) {
            Object element = boxedList.get(i);
            Array.set(unboxedArray, i, element);
        }
        return primArrCls.cast(unboxedArray);
    }

    /**
     * Unlike Arrays.asList, this returns an independent growable ArrayList, so adding to or
     * changing the list never writes through to the array.
     */
    public static <P> List<P> asList(P[] array) {
        List<P> list = new ArrayList<>();
        Collections.addAll(list, array);
        return list;
    }
}
