/*
 * Formats single numbers for display and turns primitive matrices into boxed Number matrices, with
 * the option of spreading the columns out. The shared format is set up in a static block when the
 * class loads, so it is ready before any call even though it is declared below the methods.
 */
package com.lorrivik.services.util;

import java.text.NumberFormat;

public final class NumberUtil {

    public static String format(Number number) {
        // Null and NaN both give an empty string. Other values are cut to at most two fraction
        // digits, so 2.456 prints as 2.46, with grouping and separators that depend on the locale.
        if (number != null && !Double.isNaN(number.doubleValue())) {
            return ((NumberFormat) NUMBER_FORMAT.clone()).format(number);
        }
        return "";
    }

    public static Number[][] getNumbers(int[][] data) {
        if (data == null) {
            throw new NullPointerException("Null data passed.");
        }
        // The column count comes from row 0. A shorter later row throws
        // ArrayIndexOutOfBoundsException, and a longer one is truncated.
        if (data.length == 0 || data[0].length == 0) {
            throw new IllegalArgumentException("Empty data passed.");
        }
        Number[][] result = new Number[data.length][data[0].length];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[0].length; j++) {
                result[i][j] = data[i][j];
            }
        }
        return result;
    }

    public static Number[][] getNumbers(double[][] data, int step, int offset) {
        if (data == null) {
            throw new NullPointerException("Null data passed.");
        }
        if (data.length == 0 || data[0].length == 0) {
            throw new IllegalArgumentException("Empty data passed.");
        }
        // Column j of the source goes to j*step+offset and the other cells stay null. With 2
        // columns, step 3 and offset 2, the row is 6 wide and values sit at 2 and 5. The offset
        // must be below step or the last column falls outside the row.
        Number[][] result = new Number[data.length][data[0].length * step];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[0].length; j++) {
                result[i][j * step + offset] = data[i][j];
            }
        }
        return result;
    }

    public static Number[][] getNumbers(double[][] data) {
        return getNumbers(data, 1, 0);
    }

    /**
     * Uses a locale-dependent shared format. NumberFormat is not thread-safe, so each call
     * formats with a copy of it.
     */
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance();

    static {
        NUMBER_FORMAT.setMaximumFractionDigits(2);
    }

    private NumberUtil() {
    }
}
