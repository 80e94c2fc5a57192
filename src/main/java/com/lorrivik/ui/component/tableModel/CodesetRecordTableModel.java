/*
 * Presents codeset records as a table whose columns are attribute descriptors chosen from the
 * experiment selected at construction time. The constructor copies the records and gets the column
 * set from the attribute class. Every column query (name, class, value, editability, hidden state)
 * then indexes into that attribute list by column position. Edits go back through the attribute,
 * which receives the application, the row's record and the new value. Rows also expose record IDs
 * so callers can map table rows back to entities.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.StringCellEditor;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.renderer.BoldHeaderRenderer;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.primitives.list.impl.ArrayLongList;

public class CodesetRecordTableModel extends DataChangeSupportTableModelImpl implements IdenticalTableModel {

    /**
     * Rows live in this model's own list, and the constructor copies the caller's records into it.
     * Adding to or removing from the caller's list afterwards does not change the rows.
     */
    private List<CodesetRecord> items = new ArrayList<>();
    /**
     * Assigned only inside ifPresent, so it is set only when an experiment is selected when the
     * model is built. Every column method reads it.
     */
    private List<CodesetRecordAttribute> attributes;
    /**
     * Model-wide switch combined with each attribute's own flag; a cell accepts edits only when
     * both are true.
     */
    private boolean editable;
    private Application application;

    public CodesetRecordTableModel(Application application, List<CodesetRecord> dataList, boolean editable, boolean ratioData) {
        this.application = application;
        this.editable = editable;
        Optional<Experiment> selectedExperiment = application.getSelection().getExperiment();
        // The ratioData flag is passed straight through and takes part in choosing which attribute
        // set becomes the columns.
        selectedExperiment.ifPresent(experiment -> attributes = CodesetRecordAttribute.getClusterAttributes(experiment, ratioData));
        items.clear();
        items.addAll(dataList);
        // No table is attached yet during construction, so the base class sends only the plain
        // data-changed event without restoring any selection.
        fireTableDataChanged();
    }

    /**
     * Runs from the base class when a table is attached. Columns that are editable both model-wide
     * and per attribute get a bold header and a string cell editor. Column i of the column model
     * is matched to attribute i, so this relies on the view columns still being in model order at
     * attach time.
     */
    @Override
    protected void customizeTable(SortableTable table) {

        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        TableCellRenderer boldHeaderRenderer = new BoldHeaderRenderer(headerRenderer);

        TableColumnModel columnModel = table.getColumnModel();

        for (int i = 0; i < attributes.size(); i++) {
            CodesetRecordAttribute recordAttribute = attributes.get(i);
            TableColumn column = columnModel.getColumn(i);
            if (editable && recordAttribute.isEditable()) {
                column.setHeaderRenderer(boldHeaderRenderer);
                column.setCellEditor(new StringCellEditor() {
                });
            }
        }
    }

    /**
     * Both the model-wide flag and the attribute's flag must be true. For example, an editable
     * attribute in a model built with editable false stays read-only.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return editable && attributes.get(columnIndex).isEditable();
    }

    /**
     * The write is delegated to the attribute, which decides how the record is updated. A column
     * whose attribute is not editable ignores the value.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (attributes.get(columnIndex).isEditable()) {
            attributes.get(columnIndex).setValue(application, items.get(rowIndex), aValue);
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return attributes.get(columnIndex).getPropertyClass();
    }

    @Override
    public int getDataRowCount() {
        return items.size();
    }

    /**
     * Replaces the base preview behaviour, so all records show at once instead of a single preview
     * row until showAll is called.
     */
    @Override
    public int getRowCount() {
        return getDataRowCount();
    }

    @Override
    public int getColumnCount() {
        return attributes.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return attributes.get(columnIndex).getName();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        CodesetRecord data = items.get(rowIndex);
        return attributes.get(columnIndex).getValue(data);
    }

    /**
     * Indices are positions in this model's list. View indices from a sorted or filtered table
     * must be converted to model indices before calling.
     */
    public List<CodesetRecord> getData(int[] rows) {
        List<CodesetRecord> result = new ArrayList<>(rows.length);
        for (int row : rows) {
            result.add(items.get(row));
        }
        return result;
    }

    /**
     * Reports each hidden attribute's position plus one. For example, attributes [A, hidden B, C]
     * give {2}.
     */
    @Override
    public int[] getHiddenColumnIndexesByDefault() {
        List<Integer> result = new ArrayList<>();
        int i = 0;
        for (CodesetRecordAttribute attribute : attributes) {
            if (attribute.isHidden()) {
                result.add(i + 1);
            }
            i++;
        }
        return ArrayUtils.toPrimitive(result.toArray(new Integer[result.size()]));
    }

    /**
     * Names of the attributes flagged hidden. The base class uses these when no stored table
     * layout is available.
     */
    @Override
    public List<String> getHiddenColumnsByDefault() {
        List<String> result = new ArrayList<>();
        for (CodesetRecordAttribute attribute : attributes) {
            if (attribute.isHidden()) {
                result.add(attribute.getName());
            }
        }
        return result;
    }

    /**
     * IDs come back in the order of the given row indices, and a row listed twice contributes its
     * ID twice.
     */
    @Override
    public ArrayLongList getSelectedIDs(int[] selectedRows) {
        ArrayLongList selectedIDs = new ArrayLongList();
        for (int selectedRow : selectedRows) {
            selectedIDs.add(items.get(selectedRow).getId());
        }
        return selectedIDs;
    }

    /**
     * Every record's ID, in list order, whatever the current selection or view.
     */
    @Override
    public ArrayLongList getAllIDs() {
        ArrayLongList ids = new ArrayLongList();
        for (CodesetRecord item : items) {
            ids.add(item.getId());
        }
        return ids;
    }
}
