/*
 * Builds a readable message giving the milliseconds from the given start time up to now.
 */
package com.lorrivik.services.util;

public class TimeMeasuringUtil {

    public static String measureAndGet(String methodName, long startTimeInMillis) {
        return "Execution time of " + methodName + " method: " + (System.currentTimeMillis() - startTimeInMillis) + "ms.";
    }

}
