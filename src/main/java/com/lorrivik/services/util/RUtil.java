/*
 * Array helpers: centering and scaling a copy of a numeric array, and two checks over boolean
 * arrays.
 */
package com.lorrivik.services.util;

public class RUtil {
    /**
     * Works on a copy so the input is untouched; centering subtracts the mean, so {1, 2, 3}
     * becomes {-1, 0, 1}, and scaling then divides by the standard deviation of the already
     * centered values.
     */
    public static double[] scale(final double[] array, final boolean center, final boolean scale) {
        final double[] res = new double[array.length];
        System.arraycopy(array, 0, res, 0, res.length);
        if (center) {
            final double average = MathUtil.getAverage(res);
            for (int i = 0; i < res.length; i++) {
                res[i] -= average;
            }
        }
        if (scale) {
            final double standardDeviation = MathUtil.getStandardDeviation(res);
            for (int i = 0; i < res.length; i++) {
                res[i] /= standardDeviation;
            }
        }
        return res;
    }

    /**
     * False for an empty array.
     */
    public static boolean any(final boolean[] flags) {
        for (final boolean flag : flags) {
            if (flag)
                return true;
        }
        return false;
    }

    /**
     * Compares position by position over the length of flags1 and is true only when every pair is
     * equal; flags2 must be at least that long.
     */
    public static boolean all(final boolean[] flags1, final boolean[] flags2) {
        for (int i = 0; i < flags1.length; i++) {
            if (flags1[i] != flags2[i])
                return false;
        }
        return true;
    }
}
