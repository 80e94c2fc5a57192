/*
 * Reads operating-system and Java-runtime facts from system properties, with an empty string used
 * for a missing property so no check meets null.
 */
package com.lorrivik.services.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Facts about the operating system and the Java runtime the program runs on.
 */
public final class SystemInfo {

    private SystemInfo() {
    }

    public static boolean isWindowsOS() {
        // A missing os.name gives false.
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    public static String getJavaVendor() {
        return System.getProperty("java.vendor", "");
    }

    public static String getJavaVersion() {
        return System.getProperty("java.version", "");
    }

    public static boolean isSunJava() {
        // Vendor checks are case-sensitive substring matches.
        return getJavaVendor().contains("Sun");
    }

    public static boolean isOracleJava() {
        return getJavaVendor().contains("Oracle");
    }

    public static boolean isAppleJava() {
        return getJavaVendor().contains("Apple");
    }

    /**
     * The program needs Java 1.6 or later: "1.6.0_45" and "17.0.2" pass, "1.5.0" does not.
     */
    public static boolean isCorrectJavaVersion() {
        // Split on dot, underscore and dash: "1.6.0_45" gives 1 and 6 and passes on the second
        // part, "17.0.2" passes on the major number alone, a bare "1" fails, and an empty or
        // non-numeric start fails through the caught exception.
        String[] parts = getJavaVersion().split("[._-]");
        try {
            int major = Integer.parseInt(parts[0]);
            return major > 1 || (parts.length > 1 && Integer.parseInt(parts[1]) >= 6);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The system properties by name, sorted.
     */
    public static Map<String, String> getSystemProperties() {
        // TreeMap sorts by name; only properties whose keys and values are strings are included.
        Map<String, String> result = new TreeMap<>();
        for (String name : System.getProperties().stringPropertyNames()) {
            result.put(name, System.getProperty(name));
        }
        return result;
    }
}
