/*
 * Presents a list of codeset records as a sortable table. Its columns come from the cluster
 * attributes of the experiment currently selected in the application, one column per attribute.
 * Cell values, types, names and edits are all delegated to the attribute at the column index,
 * while row indexes point straight into the records list. The editable flag controls whether
 * attribute-editable columns may be changed, and customizeTable gives those columns a bold header
 * and a string editor. Row selections map back to records or to their IDs.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.StringCellEditor;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.renderer.BoldHeaderRenderer;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang.ArrayUtils;
import org.joda.primitives.list.impl.ArrayLongList;

public class CodesetRecordTableModel extends DataChangeSupportTableModelImpl implements IdenticalTableModel {
    private final List<CodesetRecord> items = new ArrayList<CodesetRecord>();
    private final List<CodesetRecordAttribute> attributes;
    private final boolean editable;
    private final Application application;

    public CodesetRecordTableModel(Application application, List<CodesetRecord> dataList, boolean editable) {
        this.application = application;

        this.editable = editable;
        // Expects the current selection's experiment to be an ExperimentData; any other type
        // throws ClassCastException here.
        Experiment experiment = ((ExperimentData)application.getSelection().getExperiment()).getExperiment();
        attributes = CodesetRecordAttribute.getClusterAttributes(experiment);
        items.clear();
        items.addAll(dataList);
        // No table is attached yet, so this takes the plain branch of fireTableDataChanged, with
        // no selection to restore.
        fireTableDataChanged();
    }

    @Override
    protected void customizeTable(SortableTable table) {
        final TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        final TableCellRenderer boldHeaderRenderer = new BoldHeaderRenderer(headerRenderer);

        TableColumnModel columnModel = table.getColumnModel();

        for (int i = 0; i < attributes.size(); i++) {
            CodesetRecordAttribute recordAttribute = attributes.get(i);
            TableColumn column = columnModel.getColumn(i);
            // Editing needs both the model-wide editable flag and the attribute's own permission,
            // the same test isCellEditable applies. The view index i is used as the attribute
            // index, which lines up while columns are still in model order.
            if (editable && recordAttribute.isEditable()) {
                column.setHeaderRenderer(boldHeaderRenderer);
                column.setCellEditor(new StringCellEditor() {
                });
            }
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return editable && attributes.get(columnIndex).isEditable();
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Only the attribute check is repeated here; the editable flag is enforced by
        // isCellEditable, which controls whether the table starts an edit at all.
        if (attributes.get(columnIndex).isEditable()) {
            attributes.get(columnIndex).setValue(application, items.get(rowIndex), aValue);
        }
    }

    public Class<?> getColumnClass(int columnIndex) {
        return attributes.get(columnIndex).getPropertyClass();
    }

    public int getDataRowCount() {
        return items.size();
    }

    /**
     * Overrides the preview behaviour of the base class, so every record is shown even before
     * showAll is called.
     */
    public int getRowCount() {
        return getDataRowCount();
    }

    public int getColumnCount() {
        return attributes.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return attributes.get(columnIndex).getName();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        CodesetRecord data = items.get(rowIndex);
        return attributes.get(columnIndex).getValue(data);
    }

    /**
     * Row numbers index items directly, so they must be model row indexes.
     */
    public List<CodesetRecord> getData(int[] rows) {
        List<CodesetRecord> result = new ArrayList<CodesetRecord>(rows.length);
        for (int row : rows) {
            result.add(items.get(row));
        }
        return result;
    }

    @Override
    public int[] getHiddenColumnIndexesByDefault() {
        List<Integer> result = new ArrayList<Integer>();
        int i = 0;
        for (CodesetRecordAttribute attribute : attributes) {
            if (attribute.isHidden()) {
                // A hidden attribute at list position i contributes i + 1; for example, a hidden
                // attribute at position 2 yields 3.
                result.add(i + 1);
            }
            i++;
        }
        return ArrayUtils.toPrimitive(result.toArray(new Integer[result.size()]));
    }


    @Override
    public ArrayLongList getSelectedIDs(int[] selectedRows) {
        ArrayLongList selectedIDs = new ArrayLongList();
        for (int selectedRow : selectedRows) {
            selectedIDs.add(items.get(selectedRow).getId());
        }
        return selectedIDs;
    }

    @Override
    public ArrayLongList getAllIDs() {
        ArrayLongList ids = new ArrayLongList();
        for (CodesetRecord item : items) {
            ids.add(item.getId());
        }
        return ids;
    }
}
