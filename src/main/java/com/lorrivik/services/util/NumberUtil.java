package com.lorrivik.services.util;

import com.google.common.math.IntMath;

import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.LocaleUtils;

public final class NumberUtil {

    /**
     * The number must be preceded by at least one non-digit. "abc12" matches, but "12" alone does
     * not.
     */
    public static final Pattern PATTERN = Pattern.compile("[^0-9]+([0-9]+)$");
    public static final Pattern PATTERN_S = Pattern.compile("[^0-9]+([0-9]+)s$");
    /**
     * Old grouping character which we should replace on new NEW_GROUPING_CHAR
     */
    private static final char OLD_GROUPING_CHAR = 160;
    /**
     * New grouping character which we should replace on old OLD_GROUPING_CHAR
     */
    private static final char NEW_GROUPING_CHAR = 32;

    static {
        // This runs before the declarations below, but since they have no initializers the values
        // set here stay.
        configNumberFormat();
    }

    /**
     * Number format.
     */
    private static NumberFormat NUMBER_FORMAT;
    private static NumberFormat REPORT_NUMBER_FORMAT;

    public static void configNumberFormat() {
        NUMBER_FORMAT = NumberFormat.getNumberInstance();
        NUMBER_FORMAT.setMaximumFractionDigits(2);
        // A chosenLocale property picks the report locale. Otherwise the default locale is used.
        if (PropertiesUtil.getProperty("chosenLocale") != null && !PropertiesUtil.getProperty("chosenLocale").isEmpty()) {
            REPORT_NUMBER_FORMAT = NumberFormat.getNumberInstance(LocaleUtils.toLocale(PropertiesUtil.getProperty("chosenLocale")));
        } else {
            REPORT_NUMBER_FORMAT = NumberFormat.getNumberInstance();
        }
        REPORT_NUMBER_FORMAT.setMaximumFractionDigits(2);
        // Report numbers never get grouping separators, e.g. 1234.567 becomes "1234.57".
        REPORT_NUMBER_FORMAT.setGroupingUsed(false);
    }

    /**
     * Sets the max number of digits allowed in the fraction portion of UI number.
     *
     * @param digitCount max number of digits allowed in the fraction portion of UI number
     */
    public static void setMaximumFractionDigits(final int digitCount) {
        NUMBER_FORMAT.setMaximumFractionDigits(digitCount);
    }

    /**
     * Sets the max number of digits allowed in the fraction portion of UI number for all exports.
     *
     * @param digitCount max number of digits allowed in the fraction portion of UI number
     */
    public static void setMaximumFractionDigitsForReport(final int digitCount) {
        REPORT_NUMBER_FORMAT.setMaximumFractionDigits(digitCount);
    }

    /**
     * Formats given float as rounded float. Returns empty string if argument is null or NaN.
     *
     * @param first number to format
     * @return String formatted as rounded float. Empty string if argument is null or NaN.
     */
    public static String format(final Number first) {
        // NaN is checked after narrowing to float, so a double NaN also yields "".
        return first == null || Float.isNaN(first.floatValue()) ? "" : NUMBER_FORMAT.format(first);
    }

    /**
     * Formats given float as rounded float.
     * Returns empty string if argument is null or Float.NaN.
     *
     * @param number required to be formated
     * @return string representetion of the number, or an empty string of null passed as argument
     */
    public static String exportReportFormat(final Number number) {
        return (number == null) || (Float.isNaN(number.floatValue())) ? "" : REPORT_NUMBER_FORMAT.format(number);
    }

    /**
     * Converts {@code int[][]} to {@code Number[][]}.
     *
     * @param data the given numerical data
     * @return numbers.
     */
    public static Number[][] getNumbers(final int[][] data) {
        if (data == null) {
            throw new NullPointerException("Null data passed.");
        }
        // Only the first row is checked for length, and every row is assumed to be at least that
        // long.
        if (data.length == 0 || data[0].length == 0) {
            throw new IllegalArgumentException("Empty data passed.");
        }
        final Number[][] result = new Number[data.length][data[0].length];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[0].length; j++) {
                result[i][j] = data[i][j];
            }
        }
        return result;
    }

    @SuppressWarnings("unused")
    public static Number getNumber(Object number) {
        if (number == null) {
            return Float.NaN;
        } else if (number.getClass().isAssignableFrom(Float.class)) {
            return (Float) number;
        } else if (number.getClass().isAssignableFrom(Double.class)) {
            return (Double) number;
        } else if (number.getClass().isAssignableFrom(Integer.class)) {
            return (Integer) number;
        } else {
            return Float.NaN;
        }
    }

    /**
     * Converts {@code float[][]} to {@code Number[][]}.
     *
     * @param data         the given data
     * @param step         the given step
     * @param offset       the given offset
     * @return 2D array arranged according to the given parameters.
     * @throws NullPointerException     if the given {@code data} is {@code null}.
     * @throws IllegalArgumentException if the given data is empty.
     */
    public static Number[][] getNumbers(final float[][] data, final int step, final int offset) {
        if (data == null) {
            throw new NullPointerException("Null data passed.");
        }
        if (data.length == 0 || data[0].length == 0) {
            throw new IllegalArgumentException("Empty data passed.");
        }
        // Each value is placed at column j * step + offset, and the other cells stay null. Step 2
        // with offset 1 fills columns 1, 3, 5 and so on. offset must be less than step or the last
        // write goes out of bounds.
        final Number[][] result = new Number[data.length][data[0].length * step];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[0].length; j++) {
                result[i][j * step + offset] = data[i][j];
            }
        }
        return result;
    }

    public static Number[][] getNumbers(final float[][] data) {
        if (data == null) {
            return null;
        }
        return getNumbers(data, 1, 0);
    }

    /**
     * Retrieves number from string end.
     *
     * @param string the given string
     * @return the given the number from string end.
     */
    public static int getNumberFromStringEnd(final String string) {
        final Matcher matcher = PATTERN.matcher(string);
        if (matcher.matches()) {
            final String group = matcher.group(1);
            // Digits too large for an int throw NumberFormatException. A string with no match
            // gives -1.
            return Integer.parseInt(group);
        }
        return -1;
    }

    /**
     * Cuts number from the end of the string.
     *
     * @param string the given string
     * @return the given string without number at the end.
     */
    public static String getStringWithoutEndingNumber(final String string) {
        final Matcher matcher = PATTERN.matcher(string);
        if (matcher.matches()) {
            final String group = matcher.group(1);
            // lastIndexOf finds the trailing digits, so "ab12" becomes "ab".
            return string.substring(0, string.lastIndexOf(group));
        }
        return string;
    }

    /**
     * Checks whether there is a number at the end of the string.
     *
     * @param string the given string
     * @return {@code true} if there is a number at the end of the string and {@code false} otherwise.
     */
    public static boolean isStringEndsWithNumber(final String string) {
        final Matcher matcher = PATTERN.matcher(string);
        // matches is used so this accepts the same strings as the helpers that extract the number.
        return matcher.matches();
    }

    /**
     * Checks whether there is a number plus letter S at the end of the string.
     *
     * @param string the given string
     * @return {@code true} if there is a number plus letter S at the end of the string and {@code false} otherwise.
     */
    public static boolean isStringEndsWithNumberS(final String string) {
        final Matcher matcher = PATTERN_S.matcher(string);
        return matcher.find();
    }

    /**
     * Cuts letter S from the end of the string.
     *
     * @param string the given string
     * @return the given string without letter S at the end.
     */
    public static String removeSFromStringEnd(final String string) {
        final Matcher matcher = PATTERN_S.matcher(string);
        if (matcher.matches()) {
            // Only the trailing "s" is removed, e.g. "run10s" becomes "run10".
            return string.substring(0, string.lastIndexOf("s"));
        }
        return string;
    }


    public static float cropNumberAfterComma(float value, int numberAfterComma) {
        // IntMath.pow overflows silently past 10^9. Rounding to int limits float results to about
        // ±2.1e9.
        float degree = (float) IntMath.pow(10, numberAfterComma);
        // For example, 3.14159 with 2 digits gives round(314.159) / 100 = 3.14.
        return Math.round(value * degree) / degree;
    }

    public static double cropNumberAfterComma(double value, int numberAfterComma) {
        double degree = IntMath.pow(10, numberAfterComma);
        // The double version rounds to long.
        return Math.round(value * degree) / degree;
    }

    public static boolean isValuable(Number value) {
        // The check narrows to float, so doubles beyond the float range count as infinite. A null
        // value throws NullPointerException.
        return !(Float.isNaN(value.floatValue())) && !(Float.isInfinite(value.floatValue()));
    }

    private NumberUtil() {
    }
}
