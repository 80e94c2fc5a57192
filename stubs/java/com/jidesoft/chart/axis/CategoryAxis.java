// Stand-in for the chart library's CategoryAxis (commercial, not served): an axis over categories,
// one tick per category.
package com.jidesoft.chart.axis;

import com.jidesoft.range.CategoryRange;

public class CategoryAxis extends Axis {

    public CategoryAxis(CategoryRange<?> range, String label) {
        super(range, label);
        setTickCalculator(new DefaultCategoryTickCalculator());
    }
}
