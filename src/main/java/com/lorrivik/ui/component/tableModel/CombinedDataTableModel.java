/*
 * Shows combined data entries in a read-only table. It has three fixed columns (grouped data name,
 * condition name, QC flag), followed by any external columns held in the base class. setData
 * copies the entries, sorts them by their natural order and then fires the change event. External
 * column values are read by row index from each column's own data list, so those lists must follow
 * the same sorted order and length as the rows.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.ui.UIConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CombinedDataTableModel extends DataChangeSupportTableModelImpl implements UIConstants {

    /**
     * Count of fixed leading columns. External column k sits at table index k + 3; for example,
     * index 4 reads externalColumns.get(1).
     */
    private static final int BASE_COLUMN_COUNT = 3;

    private final List<CombinedData> items = new ArrayList<>();

    public void setData(List<CombinedData> dataList) {
        items.clear();
        items.addAll(dataList);
        // Sorting here fixes the row order to the entries' natural order whatever order the caller
        // passed. The entries must be mutually comparable, or the sort throws.
        Collections.sort(items);
        fireTableDataChanged();
    }

    @Override
    public void customizeTable(SortableTable table) {
        TableColumnModel columnModel = table.getColumnModel();

        // Index 2 is the QC flag column, which gets the shared QC flag renderer; the other columns
        // keep their default renderers.
        TableColumn qcFlagColumn = columnModel.getColumn(2);
        qcFlagColumn.setCellRenderer(RENDERER_QC_FLAG);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex < BASE_COLUMN_COUNT) {
            // Columns 0 and 1 are names (String), and column 2 is the QC flag, so the filterable
            // wrapper offers its flag values for it.
            return columnIndex < 2 ? String.class : QCFlag.class;
        }
        return externalColumns.get(columnIndex - BASE_COLUMN_COUNT).getDataClass();
    }

    @Override
    public int getDataRowCount() {
        return items.size();
    }

    /**
     * Replaces the base preview behaviour so all rows show without calling showAll.
     */
    @Override
    public int getRowCount() {
        return getDataRowCount();
    }

    @Override
    public int getColumnCount() {
        return BASE_COLUMN_COUNT + externalColumns.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex < BASE_COLUMN_COUNT) {
            return  columnIndex == 0 ? "Grouped Data Name" : columnIndex == 1 ? "Condition Name" : "Normalization Flag";
        }
        return externalColumns.get(columnIndex - BASE_COLUMN_COUNT).getName();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        if (columnIndex < BASE_COLUMN_COUNT) {
            final CombinedData combinedData = items.get(rowIndex);
            return columnIndex == 0 ? combinedData.getCombinedDataName() : columnIndex == 1 ? combinedData.getCondition().getConditionName() : combinedData.getQcFlag();
        }
        // The external column's data list is indexed by model row, in the same order as the sorted
        // items list.
        return externalColumns.get(columnIndex - BASE_COLUMN_COUNT).getData().get(rowIndex);
    }

    public List<CombinedData> getData(int[] rows) {
        List<CombinedData> result = new ArrayList<>(rows.length);
        for (int row : rows) {
            result.add(items.get(row));
        }
        return result;
    }

    /**
     * Index 2 is the QC flag column. Only the index form is overridden here; the name form comes
     * from the base class, which returns an empty list.
     */
    @Override
    public int[] getHiddenColumnIndexesByDefault() {
        return new int[]{2};
    }
}
