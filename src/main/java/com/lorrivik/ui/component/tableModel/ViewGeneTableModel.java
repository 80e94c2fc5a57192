/*
 * Table model over codeset records whose columns are codeset record attributes. The attribute set
 * is chosen once at construction, and it includes protein columns only when the codeset has
 * protein analytes. Every column query indexes attributes by column index and every row query
 * indexes items by row, so callers must pass model indexes in attribute order. Editing needs both
 * the model's editable flag and the attribute's own flag, and each edit hands the trimmed text,
 * together with the application, to the attribute.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.StringCellEditor;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.renderer.BoldHeaderRenderer;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;
import com.lorrivik.ui.expressionData.tableModel.configuration.ColumnNames;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ViewGeneTableModel extends DataChangeSupportTableModelImpl {

    /**
     * Rows live in this list, which is filled from the caller's list at construction, so later
     * additions to that list do not reach the model.
     */
    private final List<CodesetRecord> items = new ArrayList<>();
    private final List<CodesetRecordAttribute> attributes = new ArrayList<>();
    private final boolean editable;
    private final Application application;
    private final Codeset codeset;

    public ViewGeneTableModel(Application application, Codeset codeset, List<CodesetRecord> dataList, boolean editable) {
        this.application = application;
        this.codeset = codeset;
        this.editable = editable;
        items.clear();
        items.addAll(dataList);
        attributes.clear();
        if (AnalyteTypeDetailsUtil.containsAnyAnalyteType(CodesetUtil.getAnalyteTypeDetailsList(codeset), AnalyteType.PROTEIN)) {
            attributes.addAll(CodesetRecordAttribute.ANNOTATION_WITH_PROTEINS);
        } else {
            attributes.addAll(CodesetRecordAttribute.ANNOTATION);
        }
        // Listeners are told of the new rows and columns after both lists are filled.
        fireTableDataChanged();
    }

    @Override
    protected void customizeTable(SortableTable table) {
        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        // The default header renderer is wrapped, so editable columns get bold headers and keep
        // the default look otherwise.
        TableCellRenderer boldHeaderRenderer = new BoldHeaderRenderer(headerRenderer);
        TableColumnModel columnModel = table.getColumnModel();
        for (int i = 0; i < attributes.size(); i++) {
            final CodesetRecordAttribute recordAttribute = attributes.get(i);
            // This relies on the column model order matching attributes when the table is
            // customized.
            TableColumn column = columnModel.getColumn(i);
            if (editable && recordAttribute.isEditable()) {
                column.setHeaderRenderer(boldHeaderRenderer);
                column.setCellEditor(new StringCellEditor() {
                });
            }
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // A column stays read-only if either the model or its attribute is not editable.
        return editable && attributes.get(columnIndex).isEditable();
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Only the attribute's flag is checked here; aValue must be non-null because its text is
        // trimmed before being stored.
        if (attributes.get(columnIndex).isEditable()) {
            attributes.get(columnIndex).setValue(application, items.get(rowIndex), aValue.toString().trim());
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
        final CodesetRecord data = items.get(rowIndex);
        return attributes.get(columnIndex).getValue(data);
    }

    /**
     * Each index is looked up directly in items, so the rows must be model rows and not positions
     * in a sorted view.
     */
    public List<CodesetRecord> getData(int[] rows) {
        final List<CodesetRecord> result = new ArrayList<>(rows.length);
        for (int row : rows) {
            result.add(items.get(row));
        }
        return result;
    }

    @Override
    public List<String> getHiddenColumnsByDefault() {
        final List<String> result = new ArrayList<>();
        // The result holds the names of attributes flagged hidden, plus the genomic coordinates
        // column when the codeset has a CNV analyte; these are names, not indexes.
        for (CodesetRecordAttribute attribute : attributes) {
            if (attribute.isHidden()) {
                result.add(attribute.getName());
            }
        }
        List<AnalyteType> analyteTypes = CodesetUtil.getAnalyteTypes(codeset);
        if (analyteTypes.contains(AnalyteType.CNV)) {
            result.add(ColumnNames.GENOMIC_COORDINATES.getColumnName());
        }
        return result;
    }
}
