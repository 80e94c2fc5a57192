/*
 * Shows combined data entries, sorted on load, in three fixed columns: grouped data name,
 * condition name and normalization QC flag. Any external columns supplied through the base class
 * follow these three. Each external column supplies its own class and name, and its per-row values
 * are looked up by row index. The table is read-only, and the flag column gets the QC flag
 * renderer and is hidden by default.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.ui.UIConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CombinedDataTableModel extends DataChangeSupportTableModelImpl implements UIConstants {
    private static final int BASE_COLUMN_COUNT = 3;

    private final List<CombinedData> items = new ArrayList<CombinedData>();
    

    public void setData(List<CombinedData> dataList) {
        items.clear();
        items.addAll(dataList);
        // Sorts by CombinedData's natural ordering; external column data is read by row index, so
        // it must follow this same sorted order.
        Collections.sort(items);
        fireTableDataChanged();
    }

    public void customizeTable(SortableTable table) {
        final TableColumnModel columnModel = table.getColumnModel();
        final TableColumn flagColumn = columnModel.getColumn(2);
        flagColumn.setCellRenderer(RENDERER_QC_FLAG);
        table.setAutoResizeMode(SortableTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex < BASE_COLUMN_COUNT) {
            // Columns 0 and 1 are strings and column 2 is the QCFlag; any index of 3 or more maps
            // to an external column at the index minus 3, so column 4 is external column 1.
            return (columnIndex < 2 ? String.class : QCFlag.class);
        } else {
            return externalColumns.get(columnIndex - BASE_COLUMN_COUNT).getDataClass();
        }
    }

    public int getDataRowCount() {
        return items.size();
    }

    /**
     * Overrides the preview behaviour of the base class, so every row appears without calling
     * showAll.
     */
    public int getRowCount() {
        return getDataRowCount();
    }

    public int getColumnCount() {
        return BASE_COLUMN_COUNT + externalColumns.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex < BASE_COLUMN_COUNT) {
            return (columnIndex == 0 ? "Grouped Data Name" : (columnIndex == 1 ? "Condition Name" : "Normalization Flag"));
        }
        return externalColumns.get(columnIndex - BASE_COLUMN_COUNT).getName();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex < BASE_COLUMN_COUNT) {
            CombinedData recordBean = items.get(rowIndex);
            return (columnIndex == 0 ? recordBean.getCombinedDataName() : (columnIndex == 1 ? recordBean.getCondition().getConditionName() : recordBean.getQcFlag()));
        }
        return externalColumns.get(columnIndex - BASE_COLUMN_COUNT).getData().get(rowIndex);
    }


    public List<CombinedData> getData(int[] rows) {
        List<CombinedData> result = new ArrayList<CombinedData>(rows.length);
        for (int row : rows) {
            result.add(items.get(row));
        }
        return result;
    }
    
    @Override
    public int[] getHiddenColumnIndexesByDefault() {
      // Index 2 is the normalization flag column.
      return new int[]{2};
    }

}
