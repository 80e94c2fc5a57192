// Stand-in for the commercial grid component: a table model whose rows can be filtered by column
// filters; FilterItem pairs a column with its filter.
package com.jidesoft.grid;

import java.util.Comparator;

import javax.swing.table.TableModel;

import com.jidesoft.filter.Filter;

public interface IFilterableTableModel extends TableModel {

    /** The distinct values of a column, offered when a filter is set on it. */
    Object[] getPossibleValues(int column, Comparator comparator);

    class FilterItem {
        private final int column;
        private final Filter filter;

        public FilterItem(int column, Filter filter) {
            this.column = column;
            this.filter = filter;
        }

        public int getColumn() {
            return column;
        }

        public Filter getFilter() {
            return filter;
        }
    }
}
