/*
 * Wraps a double so it can serve as a Positionable.
 */
package com.lorrivik.model.scatterplot;

import com.jidesoft.range.Positionable;

/**
 * RealPosition class which implements Positionable.
 */
public class RealPosition implements Positionable {

    private final Double value;

    public RealPosition(final double value) {
        this.value = value;
    }

    @Override
    public double position() {
        return value;
    }

    @Override
    public int compareTo(final Positionable that) {
        // A NaN position is neither less nor greater than any value, so it compares as 0.
        if (this.position() < that.position())
            return -1;
        if (this.position() > that.position())
            return 1;
        return 0;
    }
}
