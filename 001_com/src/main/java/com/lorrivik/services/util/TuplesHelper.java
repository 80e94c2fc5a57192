/*
 * Wraps two-dimensional numeric arrays into ExpressionData grids of the same jagged shape, one
 * object per cell. The float and int overloads first convert through NumberUtil.getNumbers and
 * then delegate to the Number[][] versions, which do all the shape checks and object construction.
 * Multi-value overloads zip several parallel arrays cell by cell. When their shapes differ they
 * throw IllegalArgumentException.
 */
package com.lorrivik.services.util;

/**
 * Helps to construct tuples of data.
 */
public class TuplesHelper {
    public static ExpressionData[][] getSingleValueTuples(Number[][] val) {
        // Only the outer array is sized here; each row gets its own length below, so ragged input
        // such as {{1,2},{3}} keeps its ragged shape.
        ExpressionData[][] data = new ExpressionData[val.length][];
        for (int i = 0; i < val.length; i++) {
            Number[] nums = val[i];
            data[i] = new ExpressionData[nums.length];
            for (int j = 0; j < nums.length; j++) {
                data[i][j] = new ExpressionData(nums[j]);
            }
        }
        return data;
    }

    public static ExpressionData[][] getSingleValueTuples(float[][] val) {
        return getSingleValueTuples(NumberUtil.getNumbers(val));
    }

    public static ExpressionData[][] getSingleValueTuples(int[][] val) {
        return getSingleValueTuples(NumberUtil.getNumbers(val));
    }

    public static ExpressionData[][] getTuples(Number[][] dataVal, Number[][] countsVal) {
        // Both the outer length and each row length must match; for example rows of length 3 and 2
        // in data against rows of 3 and 3 in counts fail on the second row.
        if (dataVal.length != countsVal.length)
            throw new IllegalArgumentException("Arrays have different length");

        ExpressionData[][] data = new ExpressionData[dataVal.length][];
        for (int i = 0; i < dataVal.length; i++) {
            Number[] dataN = dataVal[i];
            Number[] countsN = countsVal[i];

            if (dataN.length != countsN.length)
                throw new IllegalArgumentException("Arrays have different length");

            data[i] = new ExpressionData[dataN.length];
            for (int j = 0; j < dataN.length; j++) {
                data[i][j] = new ExpressionData(dataN[j], countsN[j]);
            }
        }

        return data;
    }

    public static ExpressionData[][] getTuples(Number[][] signalVal, Number[][] backgroundVal, Number[][] stdDevVal,
                                               Number[][] log2RatioVal, Number[][] confidenceVal, Number[][] confidenceAbsVal,
                                               Number[][] negccVal, boolean[][] DECall) {

        // Signal is required and sets the shape; background, stdDev and log2Ratio may be null, and
        // this outer check covers only those three arrays.
        if ((backgroundVal != null && signalVal.length != backgroundVal.length) || (stdDevVal != null && signalVal.length != stdDevVal.length)
                || (log2RatioVal != null && signalVal.length != log2RatioVal.length))
            throw new IllegalArgumentException("Arrays have different length");

        ExpressionData[][] data = new ExpressionData[signalVal.length][];
        for (int i = 0; i < signalVal.length; i++) {
            Number[] signalN = signalVal[i];
            // A null optional array is replaced per row by an all-null array of the signal row's
            // length, so the row check below passes and those cells get null.
            Number[] backgroundN = backgroundVal != null ? backgroundVal[i] : new Number[signalN.length];
            Number[] stdDevN = stdDevVal != null ? stdDevVal[i] : new Number[signalN.length];
            Number[] log2RatioN = log2RatioVal != null ? log2RatioVal[i] : new Number[signalN.length];
            // Unlike the three above, these arrays stay null per row and their cells become null
            // in the constructor call.
            Number[] confidenceN = confidenceVal == null ? null : confidenceVal[i];
            Number[] confidenceAbsN = confidenceAbsVal == null ? null : confidenceAbsVal[i];
            Number[] negccN = negccVal == null ? null : negccVal[i];
            // Without a DECall array every cell gets false, the default of a new boolean array.
            // For example signal {{1,2}} with all optionals null yields two cells holding 1 and 2,
            // nulls elsewhere and false.
            boolean[] decCall = DECall != null ? DECall[i] : new boolean[signalN.length];

            if (signalN.length != backgroundN.length || signalN.length != stdDevN.length || signalN.length != log2RatioN.length)
                throw new IllegalArgumentException("Arrays have different stride length");

            data[i] = new ExpressionData[signalN.length];
            for (int j = 0; j < signalN.length; j++) {
                data[i][j] = new ExpressionData(signalN[j], backgroundN[j], stdDevN[j], log2RatioN[j], confidenceN == null ? null : confidenceN[j],
                        confidenceAbsN == null ? null : confidenceAbsN[j], negccN == null ? null : negccN[j], decCall[j]);
            }
        }
        return data;
    }

    public static ExpressionData[][] getTuples(float[][] dataVal, float[][] countsVal) {
        return getTuples(NumberUtil.getNumbers(dataVal), NumberUtil.getNumbers(countsVal));
    }

    public static ExpressionData[][] getTuplesWithStdDev(float[][] signalVal, float[][] backgroundVal, float[][] stdDevVal,
                                                         float[][] log2RatioVal, float[][] confidenceVal, float[][] confidenceAbsVal, float[][] negccVal, boolean[][] DECall) {

        // Each float array is converted separately before delegating, so the null handling above
        // applies to whatever NumberUtil.getNumbers returns for each argument.
        return getTuples(NumberUtil.getNumbers(signalVal), NumberUtil.getNumbers(backgroundVal), NumberUtil.getNumbers(stdDevVal),
                NumberUtil.getNumbers(log2RatioVal), NumberUtil.getNumbers(confidenceVal), NumberUtil.getNumbers(confidenceAbsVal),
                NumberUtil.getNumbers(negccVal), DECall);
    }
}
