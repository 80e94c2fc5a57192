/*
 * Immutable holder of two numbers addressed as index 0 and 1, plus a standard deviation that is 0
 * unless given.
 */
package com.lorrivik.services.util;

public class ExpressionData {

    private final Number first;
    private final Number second;
    private final Number stdDev;

    /**
     * One value fills both slots, so getValue(0) and getValue(1) return the same number.
     */
    public ExpressionData(Number singleValue) {
        this.first = singleValue;
        this.second = singleValue;
        this.stdDev = 0;
    }

    public ExpressionData(Number first, Number second) {
        this.first = first;
        this.second = second;
        this.stdDev = 0;
    }

    public ExpressionData(Number first, Number second, Number stdDev) {
        this.first = first;
        this.second = second;
        this.stdDev = stdDev;
    }

    public Number getFirst() {
        return first;
    }

    public Number getSecond() {
        return second;
    }

    public Number getStdDev() {
        return stdDev;
    }

    /**
     * Any index other than 0 or 1 throws IllegalArgumentException.
     */
    public Number getValue(int number) {
        if (number == 0) {
            return first;
        }
        if (number == 1) {
            return second;
        }
        throw new IllegalArgumentException("Number argument must be 0 or 1.");
    }

}
