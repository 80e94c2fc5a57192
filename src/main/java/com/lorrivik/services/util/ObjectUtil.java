package com.lorrivik.services.util;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.Objects;

/**
 * Comparison of values and their text form for export (CSV files, clipboard) and import.
 */
public final class ObjectUtil {

    /**
     * Locale.US fixes the decimal point as "." whatever the default locale, so exported numbers
     * read back the same everywhere.
     */
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getInstance(Locale.US);
    /**
     * Shared by all callers, and changed only through setMaximumFractionDigits.
     */
    private static int maximumFractionDigits = 2;

    static {
        NUMBER_FORMAT.setGroupingUsed(false);
    }

    private ObjectUtil() {
    }

    /**
     * Two collections are the same when they hold the same elements, whatever their kind or order;
     * arrays compare element by element; other values by equals.
     */
    public static boolean isSame(Object first, Object second) {
        if (first instanceof Collection && second instanceof Collection) {
            Collection<?> a = (Collection<?>) first;
            Collection<?> b = (Collection<?>) second;
            // Duplicates are not counted, so [a, a, b] and [a, b, b] have equal size, contain each
            // other and count as the same.
            return a.size() == b.size() && a.containsAll(b) && b.containsAll(a);
        }
        return Objects.deepEquals(first, second);
    }

    /**
     * Sets the fraction digits that the next numbers are written with.
     */
    public static void setMaximumFractionDigits(int digits) {
        maximumFractionDigits = digits;
    }

    public static String prepareValueForExport(Object value) {
        return prepareValueForExport(value, NUMBER_FORMAT);
    }

    public static String prepareValueForExport(Object value, NumberFormat numberFormat) {
        if (value == null) {
            return "";
        }
        if (value instanceof Float || value instanceof Double) {
            // This changes the passed format itself, so a caller's own format keeps the new digit
            // count. With 2 digits, 1234.567 becomes "1234.57".
            numberFormat.setMaximumFractionDigits(maximumFractionDigits);
            return numberFormat.format(((Number) value).doubleValue());
        }
        // Other numbers such as Integer or Long skip the format and keep every digit.
        return value.toString();
    }

    /**
     * A pasted cell loses surrounding blanks and the double quotes a spreadsheet puts around text.
     */
    public static String prepareRawValueForImport(String value) {
        if (value == null) {
            return null;
        }
        String result = value.trim();
        // Trimming comes first, so blanks inside the quotes stay. A lone quote is left as is, and
        // doubled quotes inside are not collapsed.
        if (result.length() > 1 && result.startsWith("\"") && result.endsWith("\"")) {
            result = result.substring(1, result.length() - 1);
        }
        return result;
    }
}
