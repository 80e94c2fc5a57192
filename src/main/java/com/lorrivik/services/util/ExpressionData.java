/*
 * Holds one comparison result: two values, their standard deviation, a log2 ratio, p-values on
 * three scales and a differential-expression flag. The shorter constructors fill every missing
 * number with 0 and the flag with false.
 */
package com.lorrivik.services.util;

public class ExpressionData {
    private final Number first;
    private final Number second;
    private final Number stdDev;
    private final Number log2Ratio;
    private final boolean DECall;
    private Number pValue;
    private Number pValueLog2;
    private Number pValueLog10;

    public ExpressionData(Number first, Number second, Number stdDev, Number log2Ratio, Number pValue, Number pValueLog2, Number pValueLog10, boolean DECall) {
        this.first = first;
        this.second = second;
        this.stdDev = stdDev;
        this.log2Ratio = log2Ratio;
        this.DECall = DECall;
        // When pValue is null all three p-value fields stay null; the shorter constructors pass 0,
        // so theirs are 0.
        if (pValue != null) {
            this.pValue = pValue;
            this.pValueLog2 = pValueLog2;
            this.pValueLog10 = pValueLog10;
        }
    }

    public ExpressionData(Number singleValue) {
        this(singleValue, singleValue, 0, 0, 0, 0, 0, false);
    }

    public ExpressionData(Number first, Number second) {
        this(first, second, 0, 0, 0, 0, 0, false);
    }

    public ExpressionData(Number first, Number second, Number stdDev) {
        this(first, second, stdDev, 0, 0, 0, 0, false);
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

    public Number getLog2Ratio() {
        return log2Ratio;
    }

    public boolean isDECall() {
        return DECall;
    }

    /**
     * Selects by position: 0 gives first, 1 gives second, 2 gives the log2 ratio, and any other
     * number throws IllegalArgumentException.
     */
    public Number getValue(int number) {
        if (number == 0) {
            return first;
        } else if (number == 1) {
            return second;
        } else if (number == 2) {
            return log2Ratio;
        } else {
            throw new IllegalArgumentException("Number argument must be 0 or 1.");
        }
    }

    /**
     * Same as getValue(0).
     */
    public Number getValue() {
        return first;
    }

    public Number getPValue() {
        return pValue;
    }

    public Number getPValueLog2() {
        return pValueLog2;
    }

    public Number getPValueLog10() {
        return pValueLog10;
    }
}
