// Stand-in for the commercial filter component: a condition on one cell value, made by a filter
// factory of FilterFactoryManager and applied by FilterableTableModel.
package com.jidesoft.filter;

public interface Filter {
    /** True when a row with this value is kept. */
    boolean accept(Object value);
}
