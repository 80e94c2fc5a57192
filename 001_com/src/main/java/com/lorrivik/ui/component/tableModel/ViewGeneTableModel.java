/*
 * Table model listing codeset records, with one row per record and one column per attribute from a
 * fixed set chosen by codeset type. Every cell read, write, header and column class goes to the
 * attribute at the column's position. Column index and attribute index must therefore stay aligned
 * across the model, customizeTable and getHiddenColumnIndexesByDefault. Editing needs both the
 * editable flag and an editable attribute.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.StringCellEditor;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.renderer.BoldHeaderRenderer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang.ArrayUtils;

public class ViewGeneTableModel extends DataChangeSupportTableModelImpl {

    private final List<CodesetRecord> items = new ArrayList<>();
    private final List<CodesetRecordAttribute> attributes = new ArrayList<>();
    private final boolean editable;

    private final Application application;
    private final Codeset codeset;

    /**
     * Copies the records into its own list, so later adds or removals on dataList do not change
     * the rows. Protein and GeneProtein codesets get the attribute set with protein columns, and
     * all others get the plain annotation set.
     */
    public ViewGeneTableModel(Application application, final Codeset codeset, final List<CodesetRecord> dataList, boolean editable) {
        this.application = application;
        this.codeset = codeset;
        this.editable = editable;
        items.clear();
        items.addAll(dataList);
        attributes.clear();
        final CodesetType codesetType = codeset.getCodesetType();
        if (codesetType == CodesetType.Protein || codesetType == CodesetType.GeneProtein) {
            attributes.addAll(CodesetRecordAttribute.ANNOTATION_WITH_PROTEINS);
        } else {
            attributes.addAll(CodesetRecordAttribute.ANNOTATION);
        }
        fireTableDataChanged();
    }

    @Override
    protected void customizeTable(SortableTable table) {
        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        final TableCellRenderer boldHeaderRenderer = new BoldHeaderRenderer(headerRenderer);

        final TableColumnModel columnModel = table.getColumnModel();

        // Assumes table column i still shows attribute i. In an editable model, editable columns
        // get a bold header and a plain string editor.
        for (int i = 0; i < this.attributes.size(); i++) {
            CodesetRecordAttribute recordAttribute = this.attributes.get(i);
            final TableColumn column = columnModel.getColumn(i);
            if (editable) {
                if (recordAttribute.isEditable()) {
                    column.setHeaderRenderer(boldHeaderRenderer);
                    column.setCellEditor(new StringCellEditor() {
                    });
                }
            }
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return this.editable && this.attributes.get(columnIndex).isEditable();
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Writes through the attribute to the record at the model row, passing the application and
        // the trimmed text of aValue, so aValue must not be null.
        if (this.attributes.get(columnIndex).isEditable()) {
            this.attributes.get(columnIndex).setValue(application, this.items.get(rowIndex), aValue.toString().trim());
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
     * Row numbers are model indexes into the record list, and the result keeps their order and any
     * duplicates.
     */
    public List<CodesetRecord> getData(int[] rows) {
        List<CodesetRecord> result = new ArrayList<>(rows.length);
        for (int row : rows) {
            result.add(items.get(row));
        }
        return result;
    }

    @Override
    public int[] getHiddenColumnIndexesByDefault() {
        // Reported indexes are attribute positions plus one, so a hidden attribute at position 2
        // yields 3. Genomic Coordinates is also hidden for every non-CNV codeset, and an attribute
        // that is both hidden and named so is listed twice.
        List<Integer> result = new ArrayList<>();
        int i = 0;
        final boolean isCnv = codeset.getCodesetType() == CodesetType.CNV;
        for (CodesetRecordAttribute attribute : attributes) {
            if (attribute.isHidden()) {
                result.add(i + 1);
            }
            if (attribute.getName().equals("Genomic Coordinates") && !isCnv) {
                result.add(i + 1);
            }
            i++;
        }
        return ArrayUtils.toPrimitive(result.toArray(new Integer[result.size()]));
    }
}
