/*
 * Wraps a table model for filtering and supplies the filter choices for enum-like columns. QC flag
 * columns get the predefined QC flag values, CodesetType columns get every CodesetType, and any
 * other column class gets an empty array. The comparator argument is not used.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.FilterableTableModel;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.ui.UIConstants;

import java.util.Comparator;

import javax.swing.table.TableModel;

public class CustomFilterableTableModel extends FilterableTableModel implements UIConstants{

    public CustomFilterableTableModel(TableModel model) {
        super(model);
    }

    public Object[] getPossibleValues(int i, Comparator comparator) {
        Class<?> columnClass = getColumnClass(i);
        if (columnClass == QCFlag.class) {
            return QC_FLAG_POSSIBLE_FILTER_VALUES;
        } else if (columnClass == CodesetType.class) {
          return CodesetType.values();
        } else {
            return new Object[0];
        }
    }

}
