/*
 * Lists RatioData rows under three base columns: name, description, and a third that is a build
 * checkbox when editable and a QC flag when read-only. The externalColumns entries follow as extra
 * columns. An editable model takes every item, while a read-only one keeps only items whose build
 * flag is set. Rows are kept sorted, and only the three base columns can be edited, and only in
 * editable mode.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.ui.UIConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RatioDataTableModel
        extends DataChangeSupportTableModelImpl
        implements UIConstants {
    /**
     * The number of columns owned by this model. Indexes from here up map to externalColumns, at
     * columnIndex - 3.
     */
    private static final int BASE_COLUMN_COUNT = 3;
    private final List<RatioData> items = new ArrayList<RatioData>();
    private final boolean editable;

    public RatioDataTableModel(boolean editable) {
        this.editable = editable;
    }

    public void setData(List<RatioData> dataList) {
        items.clear();
        // Read-only mode drops items whose build flag is false, so row indexes count only the kept
        // items.
        if (editable) {
            items.addAll(dataList);
        } else {
            for (RatioData ratioData : dataList) {
                if (ratioData.isBuildFlag()) {
                    items.add(ratioData);
                }
            }
        }
        // Collections.sort needs RatioData to be Comparable. Row indexes follow the sorted order,
        // not the input order.
        Collections.sort(items);
        fireTableDataChanged();
    }

    @Override
    public void customizeTable(SortableTable table) {
        final TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn(0).setPreferredWidth(450);
        columnModel.getColumn(1).setPreferredWidth(200);
        // The checkbox renderer and editor pair matches boolean.class, and the QC flag renderer
        // matches QCFlag.class from getColumnClass.
        if (editable) {
            TableColumn booleanColumn = columnModel.getColumn(2);
            booleanColumn.setCellRenderer(RENDERER_BOOLEAN_CHECKBOX);
            booleanColumn.setCellEditor(EDITOR_BOOLEAN_CHECKBOX);
            booleanColumn.setPreferredWidth(120);
        } else {
            TableColumn flagColumn = columnModel.getColumn(2);
            flagColumn.setCellRenderer(RENDERER_QC_FLAG);
        }
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }



    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // External columns are never editable. In read-only mode no column is.
        return columnIndex < BASE_COLUMN_COUNT && editable;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex < BASE_COLUMN_COUNT) {
            // Columns 0 and 1 are String, and column 2 depends on the mode.
            return columnIndex < 2 ? String.class : editable ? boolean.class : QCFlag.class;
        } else {
            return externalColumns.get(columnIndex - BASE_COLUMN_COUNT).getDataClass();
        }
    }

    @Override
    public int getDataRowCount() {
        return items.size();
    }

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
            return columnIndex == 0 ? "Ratio Data Name" :
                    columnIndex == 1 ? "Ratio Data Description" :
                            editable ? "Build Ratio Data?" : "Normalization Flag";
        } else {
            return externalColumns.get(columnIndex - BASE_COLUMN_COUNT).getName();
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex < BASE_COLUMN_COUNT) {
            final RatioData ratioData = items.get(rowIndex);
            return columnIndex == 0 ? ratioData.getRatioName() :
                    columnIndex == 1 ? ratioData.getDescription() :
                            editable ? ratioData.isBuildFlag() : ratioData.getQcFlag();
        } else {
            // External data is read by row index, so each external column's list must follow the
            // sorted, filtered order of items.
            return externalColumns.get(columnIndex - BASE_COLUMN_COUNT).getData().get(rowIndex);
        }
    }


    /**
     * Column 2 needs a Boolean, as the checkbox editor supplies, and other types throw
     * ClassCastException. Indexes above 2 change nothing.
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        final RatioData ratioData = items.get(rowIndex);
        switch (columnIndex) {
            case 0:
                ratioData.setRatioName((String) value);
                break;
            case 1:
                ratioData.setDescription((String) value);
                break;
            case 2:
                ratioData.setBuildFlag((Boolean) value);
                break;
            default:
                break;
        }
        // The change is scheduled after every call, including the ones that changed nothing.
        scheduleTableDataChanged();
    }

    public List<RatioData> getData(int[] rows) {
        List<RatioData> result = new ArrayList<RatioData>(rows.length);
        for (int row : rows) {
            result.add(items.get(row));
        }
        return result;
    }
}
