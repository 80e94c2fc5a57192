/*
 * Builds two-dimensional grids of ExpressionData cells from one, two or three parallel matrices,
 * putting cell [i][j] of each input into one object. Overloads for primitive arrays first convert
 * them through NumberUtil.getNumbers, which rejects null or empty matrices. The Number[][] forms
 * accept an empty outer array.
 */
package com.lorrivik.services.util;

public class TuplesHelper {

    /**
     * Each result row is as long as its input row, so jagged input stays jagged.
     */
    public static ExpressionData[][] getSingleValueTuples(Number[][] ints) {
        ExpressionData[][] result = new ExpressionData[ints.length][];
        for (int i = 0; i < ints.length; i++) {
            Number[] anInt = ints[i];
            result[i] = new ExpressionData[anInt.length];
            for (int j = 0; j < anInt.length; j++) {
                result[i][j] = new ExpressionData(anInt[j]);
            }
        }
        return result;
    }

    public static ExpressionData[][] getSingleValueTuples(double[][] values) {
        return getSingleValueTuples(NumberUtil.getNumbers(values));
    }

    public static ExpressionData[][] getSingleValueTuples(int[][] values) {
        return getSingleValueTuples(NumberUtil.getNumbers(values));
    }

    public static ExpressionData[][] getTuples(Number[][] ints1, Number[][] ints2) {
        // The outer lengths are checked first and then each pair of rows, so a mismatch deep
        // inside throws after the earlier rows were already built.
        if (ints1.length != ints2.length) {
            throw new IllegalArgumentException("Arrays have different length");
        }
        ExpressionData[][] result = new ExpressionData[ints1.length][];
        for (int i = 0; i < ints1.length; i++) {
            Number[] anInt1 = ints1[i];
            Number[] anInt2 = ints2[i];
            if (anInt1.length != anInt2.length) {
                throw new IllegalArgumentException("Arrays have different length");
            }
            result[i] = new ExpressionData[anInt1.length];
            for (int j = 0; j < anInt1.length; j++) {
                result[i][j] = new ExpressionData(anInt1[j], anInt2[j]);
            }
        }
        return result;
    }

    /**
     * The standard deviation matrix has to match both value matrices in rows and in the length of
     * every row.
     */
    public static ExpressionData[][] getTuples(Number[][] ints1, Number[][] ints2, Number[][] stdDev) {
        if (ints1.length != ints2.length || ints1.length != stdDev.length) {
            throw new IllegalArgumentException("Arrays have different length");
        }
        ExpressionData[][] result = new ExpressionData[ints1.length][];
        for (int i = 0; i < ints1.length; i++) {
            Number[] anInt1 = ints1[i];
            Number[] anInt2 = ints2[i];
            Number[] anStdDev = stdDev[i];
            if (anInt1.length != anInt2.length || anInt1.length != anStdDev.length) {
                throw new IllegalArgumentException("Arrays have different length");
            }
            result[i] = new ExpressionData[anInt1.length];
            for (int j = 0; j < anInt1.length; j++) {
                result[i][j] = new ExpressionData(anInt1[j], anInt2[j], anStdDev[j]);
            }
        }
        return result;
    }

    public static ExpressionData[][] getTuples(double[][] ints1, double[][] ints2) {
        return getTuples(NumberUtil.getNumbers(ints1), NumberUtil.getNumbers(ints2));
    }

    public static ExpressionData[][] getTuplesWithStdDev(double[][] ints1, double[][] ints2, double[][] stdDevs) {
        // The standard deviations are spread with step 3 and offset 2. A stdDevs row [0.1, 0.2]
        // becomes [null, null, 0.1, null, null, 0.2], so each value row must be three times as
        // wide, and cells in other positions get a null deviation.
        return getTuples(NumberUtil.getNumbers(ints1), NumberUtil.getNumbers(ints2), NumberUtil.getNumbers(stdDevs, 3, 2));
    }
}
