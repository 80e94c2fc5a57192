/*
 * Filterable wrapper around another table model that offers a fixed set of filter choices for QC
 * flag columns and none for any other column.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.FilterableTableModel;
import com.lorrivik.model.QCFlag;
import com.lorrivik.ui.UIConstants;

import java.util.Comparator;

import javax.swing.table.TableModel;

public class CustomFilterableTableModel extends FilterableTableModel implements UIConstants {
    public CustomFilterableTableModel(TableModel model) {
        super(model);
    }

    @Override
    public Object[] getPossibleValues(int i, Comparator comparator) {
        Class<?> columnClass = getColumnClass(i);
        // The choice depends on the declared column class, not on cell contents, so every column
        // typed QCFlag gets the same constant set.
        if (columnClass == QCFlag.class) {
            return QC_FLAG_POSSIBLE_FILTER_VALUES;
        }
        return new Object[0];
    }
}
