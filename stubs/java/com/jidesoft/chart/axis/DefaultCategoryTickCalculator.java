// Stand-in for the chart library's DefaultCategoryTickCalculator (commercial, not served): one
// tick per category of a category range, at the category's position, labelled with its name.
package com.jidesoft.chart.axis;

import com.jidesoft.range.Category;
import com.jidesoft.range.CategoryRange;
import com.jidesoft.range.Range;

import java.util.ArrayList;
import java.util.List;

public class DefaultCategoryTickCalculator {

    @SuppressWarnings({"rawtypes", "unchecked"})
    public Tick[] calculateTicks(Range range) {
        List<Tick> ticks = new ArrayList<>();
        if (range instanceof CategoryRange) {
            for (Category category : (List<Category>) ((CategoryRange) range).getCategoryValues()) {
                ticks.add(new Tick(category.position(), category.getName()));
            }
        }
        return ticks.toArray(new Tick[0]);
    }
}
