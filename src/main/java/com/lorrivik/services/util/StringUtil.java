package com.lorrivik.services.util;

public class StringUtil {

    /**
     * Any character other than a letter, digit, dot or underscore becomes a dot, and runs of dots
     * then collapse into one. For example, "a b//c" becomes "a.b.c".
     */
    public static String replaceAllSpecialCharactersAsDot(String str) {
        return str.replaceAll("[^a-zA-Z0-9._]", ".")
                .replaceAll("[/\\\\]", ".")
                .replaceAll("\\.+", ".");
    }

    public static String replaceSlashesAsDot(String str) {
        return str.replaceAll("[/\\\\]", ".");
    }

    public static String changeBackSlashAsDoubleForwardSlashes(String path) {
        return path.replace("/", "//").replace("\\", "//");
    }

    /**
     * Special characters are non-alphanumeric characters, except for ".", "_" and " " characters,
     * such as "+", "=", "\", "/", ":", "*", "?", <>, "|", "("
     *
     * @param str string to check
     * @return true if the string contains special characters, false otherwise
     */
    public static boolean containsSpecialCharacters(String str) {
        // Counts what the pattern strips out, so any character outside letters, digits, dot,
        // underscore and space makes this return true. The check is ASCII only, so accented
        // letters count as special.
        String convertedStr = str.replaceAll("[^a-zA-Z0-9._ ]", "");
        if (str.length() != convertedStr.length()) {
            return true;
        }
        return false;
    }

    public static boolean isNotEmpty(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        return true;
    }
}
