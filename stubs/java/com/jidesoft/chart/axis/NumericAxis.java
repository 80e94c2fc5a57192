// Stand-in for the chart library's NumericAxis (commercial, not served): an axis over a numeric range.
package com.jidesoft.chart.axis;

import com.jidesoft.range.NumericRange;

public class NumericAxis extends Axis {

    public NumericAxis(NumericRange range, String label) {
        super(range, label);
    }

    public NumericAxis(double min, double max, String label) {
        this(new NumericRange(min, max), label);
    }
}
