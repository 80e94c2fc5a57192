package com.lorrivik.services.util;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.moment.GeometricMean;
import org.joda.primitives.list.impl.ArrayDoubleList;

public class MathUtil {

    /**
     * Log2 function.
     *
     * @param d the given number
     * @return the compute log2 function with the given number.
     */
    public static float log2(float d) {
        // Returns NaN for negative input and negative infinity for zero; the result is narrowed to
        // float, so 8 gives 3.0.
        return (float) (Math.log(d) / Math.log(2d));
    }


    /**
     * Compute of the  sum of the squares of deviations from the average
     *
     * @param   d   araay of values
     * @return  sum of the squared deviations
     */
    public static double getDevSq(double[] d)
    {
        // The average skips NaN and infinite values, but the loop below does not, so one NaN
        // element makes the result NaN.
        double average = getAverage(d);
        double res = 0d;
        for (double val : d)
        {
            // Each value contributes its squared distance from the mean, e.g. {1, 3} has average 2
            // and gives 1 + 1 = 2.
            res += Math.pow((val - average), 2d);
        }
        return res;

    }

    /**
     * Calculates mean plus 2 standard deviations from an array of float values
     *
     * @param valsArray  array with float values
     * @return  meanPlus2STDev
     */
    public static float meanPlus2STDev(float[] valsArray) {
        final float average=getAverage(valsArray);
        // Uses the sample standard deviation (n - 1), e.g. {1, 3} gives 2 + 2 * 1.414 = 4.83.
        return average + 2*getStandardDeviation(valsArray, getAverage(valsArray));
    }

    /**
     * Calculates average of the given list of values.
     *
     * @param values values to calculate average for
     * @return average of the set
     */
    public static double average(List<? extends Number> values) {
        double sum = 0;
        for (Number value : values) {
            sum += value.doubleValue();
        }
        // An empty list gives 0 / 0, which is NaN, and no values are filtered out here.
        return sum / values.size();
    }

    /**
     * Calculates geometric  mean for values with considering of valuable values only.
     *
     * @param valsArray given array of values
     * @return geometric mean
     */
    public static float getGeometricMean(float[] valsArray) {
        // Only values that are neither NaN nor infinite take part in the geometric mean.
        ArrayDoubleList significantValues = new ArrayDoubleList();
        for (float value : valsArray) {
            if (NumberUtil.isValuable(value)) {
                significantValues.add(value);
            }
        }
        // The geometric mean of an empty array is NaN, and any zero or negative value also yields
        // a non-finite result.
        return (float) new GeometricMean().evaluate(significantValues.toDoubleArray());
    }

    /**
     * Calculates standard deviation for given values
     *
     * @param values given values to calculate standard deviation for
     * @param  avg average vaulue in array
     * @return standard deviation
     */
    public static float getStandardDeviation(int[] values, float avg) {
        // Fewer than two values return 0 before the average is used.
        if (values.length <= 1) {
            return 0;
        }
        float[] doubleValues = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            doubleValues[i] = values[i];
        }
        return getStandardDeviation(doubleValues, avg);
    }


    /**
     * Calculates standard deviation for given values
     *
     * @param values given values to calculate standard deviation for
     * @param  avg average vaulue in array
     * @return standard deviation
     */
    public static float getStandardDeviation(float[] values, float avg) {
        // The length check counts every element, including NaN ones, while the divisor below
        // counts only finite values.
        if (values.length <= 1) {
            return 0;
        }

        float sum = 0;
        int length = 0;
        for (float value : values) {
            if (NumberUtil.isValuable(value)) {
                sum += ((avg - value) * (avg - value));
                length++;
            }
        }
        // Sample deviation: with finite values {1, 3} and avg 2, sqrt(2 / 1) = 1.414. If only one
        // value is finite, the division is 0 / 0 and gives NaN.
        return (float) Math.sqrt(sum / (length - 1));
    }


    /**
     * Calculates standard deviation for given values
     *
     * @param values given values to calculate standard deviation for
     * @return standard deviation
     */
    public static float getStandardDeviation(float[] values) {
        if (values.length <= 1) {
            return 0;
        }
        // The average is computed before filtering, using the same finite-only rule as the loop.
        float avg = getAverage(values);
        float sum = 0;
        int length = 0;
        for (float value : values) {
            if (NumberUtil.isValuable(value)) {
                sum += ((avg - value) * (avg - value));
                length++;
            }
        }
        return (float) Math.sqrt(sum / (length - 1));
    }


    /**
     * Calculates standard deviation for given values
     *
     * @param values given values to calculate standard deviation for
     * @return standard deviation
     */
    public static double getStandardDeviation(double[] values) {
        if (values.length <= 1) {
            return 0d;
        }
        double avg = getAverage(values);
        double sum = 0;
        int length = 0;
        for (double value : values) {
            if (NumberUtil.isValuable(value)) {
                sum += ((avg - value) * (avg - value));
                length++;
            }
        }
        // The double result is narrowed through float, so precision is limited to float even
        // though the method returns double.
        return (float) Math.sqrt(sum / (length - 1));
    }

    public static float getStandardDeviation(List<Float> experimentValues) {
        float avg = 0;
        float sum = 0;
        int length = 0;
        for (float value : experimentValues) {
            if (NumberUtil.isValuable(value)) {
                sum += value;
                length++;
            }
        }
        // An empty list or one with no finite values divides by zero here, but the size check
        // below still returns 0 for lists of size 0 or 1.
        avg = sum / length;
        // Unlike the array overloads, the average is computed before the size check.
        if (experimentValues.size() <= 1) {
            return 0;
        }

        sum = 0;
        length = 0;
        for (float value : experimentValues) {
            if (NumberUtil.isValuable(value)) {
                sum += ((avg - value) * (avg - value));
                length++;
            }
        }
        return (float) Math.sqrt(sum / (length - 1));
    }


    /**
     * Calculates standard deviation for given values and average value
     *
     * @param values given values to calculate standard deviation for
     * @param  avg  value, calculated as average
     * @return standard deviation
     */
    public static float getStandardDeviation(float[] values, double avg) {
        if (values.length <= 1) {
            return 0;
        }

        float sum = 0;
        int length = 0;
        for (float value : values) {
            if (NumberUtil.isValuable(value)) {
                // The squared difference is computed in double and then narrowed into the float
                // sum.
                sum += ((avg - value) * (avg - value));
                length++;
            }
        }
        // Returning early when every value equals avg avoids the NaN that 0 / 0 would give with a
        // single finite value.
        if (sum == 0) {
            return sum;
        }
        return (float) Math.sqrt(sum / (length - 1));
    }

    /**
     * Calculates standard deviation for given values and average value
     *
     * @param values given values to calculate standard deviation for
     * @param  avg value, which has been already calculated as an average value
     * @return standard deviation
     */
    public static float getStandardDeviation(Float[] values, double avg) {
        if (values.length <= 1) {
            return 0;
        }

        float sum = 0;
        int length = 0;
        // Unboxing a null element throws NullPointerException.
        for (float value : values) {
            if (NumberUtil.isValuable(value)) {
                sum += ((avg - value) * (avg - value));
                length++;
            }
        }
        return (float) Math.sqrt(sum / (length - 1));
    }

    /**
     * Calculates average value of the given array
     *
     * @param original given array
     * @return average of the valuable values of the original array.
     */
    public static float getAverage(int[] original) {
        float result = 0;
        int length = 0;
        for (int aOriginal : original) {
            if (NumberUtil.isValuable(aOriginal)) {
                result += aOriginal;
                length++;
            }
        }
        // No finite values gives 0 / 0, which is NaN; the int sum is accumulated in float, so
        // large totals lose precision.
        result = result / length;
        return result;
    }

    /**
     * Calculates average value of the given array
     *
     * @param original given array
     * @return average of the valuable values of the original array.
     */
    public static float getAverage(float[] original) {
        float result = 0;
        int length = 0;
        for (float aOriginal : original) {
            if (NumberUtil.isValuable(aOriginal)) {
                result += aOriginal;
                length++;
            }
        }
        result = result / length;
        return result;
    }

    /**
     * Calculates average value of the given array
     *
     * @param original given array
     * @return average of the valuable values of the original array.
     */
    public static double getAverage(double[] original) {
        double result = 0;
        int length = 0;
        for (double aOriginal : original) {
            if (NumberUtil.isValuable(aOriginal)) {
                result += aOriginal;
                length++;
            }
        }
        result = result / length;
        return result;
    }

    /**
     * Finds minimum valuable element in the given array
     *
     * @param original the given array
     * @return minimum element in the given array with considering of valuable elements.
     */
    public static int getMin(int[] original) {
        // If no element qualifies, Integer.MAX_VALUE is returned as is.
        int result = Integer.MAX_VALUE;
        for (int aOriginal : original) {
            if (NumberUtil.isValuable(aOriginal)) {
                if (aOriginal < result) {
                    result = aOriginal;
                }
            }
        }
        return result;
    }

    /**
     * Finds maximum valuable element in the given array
     *
     * @param original the given array
     * @return maximum element in the given array with considering of valuable elements.
     */
    public static int getMax(int[] original) {
        // If no element qualifies, Integer.MIN_VALUE is returned as is.
        int result = Integer.MIN_VALUE;
        for (int aOriginal : original) {
            if (NumberUtil.isValuable(aOriginal)) {
                if (aOriginal > result) {
                    result = aOriginal;
                }
            }
        }
        return result;
    }

    /**
     * Finds the  minimum valuable element in  double array
     *
     * @param   array contains double numbers
     * @return  minimum value in this array
     */
    public static double getMinValue(double array[]) {
        // An empty array, or one with no finite values, returns positive infinity.
        double minValue = Double.POSITIVE_INFINITY;
        for (double value : array) {
            if ((NumberUtil.isValuable(value)) && (value < minValue)) minValue = value;
        }
        return minValue;
    }

    /**
     * Finds minimum valuable element in the given array
     *
     * @param original the given array
     * @return minimum element in the given array with considering of valuable elements.
     */
    public static float getMin(float[] original) {
        // If no element qualifies, Float.MAX_VALUE is returned.
        float result = Float.MAX_VALUE;
        for (float aOriginal : original) {
            if (NumberUtil.isValuable(aOriginal)) {
                if (aOriginal < result) {
                    result = aOriginal;
                }
            }
        }
        return result;
    }

    /**
     * Finds maximum valuable element in the given array
     *
     * @param original the given array
     * @return maximum element in the given array with considering of valuable elements.
     */
    public static float getMax(float[] original) {
        // -Float.MAX_VALUE is the lowest finite float. It is returned when no element qualifies.
        float result = -Float.MAX_VALUE;
        for (float aOriginal : original) {
            if (NumberUtil.isValuable(aOriginal)) {
                if (aOriginal > result) {
                    result = aOriginal;
                }
            }
        }
        return result;
    }

    /**
     * Finds meadian for ints array
     *
     * @param original the given array, which stores values for median calculations
     * @return median of numbers in the original array
     */
    public static float getMedian(int[] original) {
        int[] tempArray;
        tempArray = new int[original.length];

        // The array is copied so sorting leaves the caller's array unchanged.
        System.arraycopy(original, 0, tempArray, 0, tempArray.length);
        Arrays.sort(tempArray);
        if (tempArray.length % 2 == 1) {
            return tempArray[tempArray.length / 2];
        } else {
            // For an even count the two middle values are averaged, e.g. {1, 2, 3, 4} gives (3 +
            // 2) / 2 = 2.5. An empty array throws ArrayIndexOutOfBoundsException.
            return (float) (tempArray[tempArray.length / 2] + tempArray[tempArray.length / 2 - 1]) / 2f;
        }
    }


    /**
     * Finds median for  floats array
     *
     * @param original the given array, which stores values for median calculations
     * @return median of numbers in the original array
     */
    public static float getMedian(float[] original) {
        float[] tempArray;
        tempArray = new float[original.length];

        System.arraycopy(original, 0, tempArray, 0, tempArray.length);
        // NaN values are not filtered out; Arrays.sort places them last, so they can become the
        // median.
        Arrays.sort(tempArray);
        if (tempArray.length % 2 == 1) {
            return tempArray[tempArray.length / 2];
        } else {
            return (tempArray[tempArray.length / 2] + tempArray[tempArray.length / 2 - 1]) / 2f;
        }
    }

    /**
     * Finds median for double array
     *
     * @param original the given array, which stores values for median calculations
     * @return median of numbers in the original
     */
    public static double getMedian(double[] original) {
        double[] tempArray;
        tempArray = new double[original.length];

        System.arraycopy(original, 0, tempArray, 0, tempArray.length);
        Arrays.sort(tempArray);
        if (tempArray.length % 2 == 1) {
            return tempArray[tempArray.length / 2];
        } else {
            return (tempArray[tempArray.length / 2] + tempArray[tempArray.length / 2 - 1]) / 2d;
        }
    }
}
