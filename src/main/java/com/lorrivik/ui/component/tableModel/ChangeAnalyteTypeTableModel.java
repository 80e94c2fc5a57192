/*
 * Table model for reviewing file records and changing their analyte type, with four fixed text
 * columns of which only Analyte Type can be edited. Behaviour is chosen by matching the header
 * string from COLUMNS, so the strings in the switch and in the checks must stay identical to the
 * array entries. A row can be changed only when isRowEditable accepts it; both isCellEditable and
 * the bulk setAnalyteTypeForSelectedProbes apply that check. The record list is held by reference,
 * so setRecords and getRecords share it with the caller.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.FileRecord;
import com.lorrivik.model.Texts;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.renderer.BoldHeaderRenderer;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class ChangeAnalyteTypeTableModel extends DataChangeSupportTableModelImpl implements Texts, UIConstants {

    private List<FileRecord> records = new LinkedList<FileRecord>();

    private final String[] COLUMNS = new String[]{"Accession", "Gene Name", "Code Class", "Analyte Type"};

    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return COLUMNS[columnIndex].equals("Analyte Type") && isRowEditable(rowIndex);
    }

    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    public int getDataRowCount() {
        return records.size();
    }

    public int getRowCount() {
        return records.size();
    }

    public int getColumnCount() {
        return COLUMNS.length;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        switch(COLUMNS[columnIndex]) {
            case "Accession":
                return records.get(rowIndex).getProbeName();
            case "Gene Name":
                return records.get(rowIndex).getGeneName();
            case "Code Class":
                return records.get(rowIndex).getCodeClass();
            case "Analyte Type":
                AnalyteType analyteType = records.get(rowIndex).getAnalyteType();
                // Returns the type's label rather than the enum, and null for a record that has no
                // type.
                return (analyteType != null) ? analyteType.getLabel() : null;
        }
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Only AnalyteType values are applied; any other value, such as a plain String, is
        // ignored. The whole table is refreshed after a change.
        if (COLUMNS[columnIndex].equals("Analyte Type") && aValue instanceof AnalyteType) {
            records.get(rowIndex).setAnalyteType((AnalyteType)aValue);
            fireTableDataChanged();
        }
    }

    protected void customizeTable(SortableTable table) {
        // Finds the column by its header text, so this must match the entry in COLUMNS. The column
        // gets a bold header, an enum renderer and the analyte type editor.
        TableColumn analyteTypeColumn = table.getColumn("Analyte Type");

        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        TableCellRenderer boldHeaderRenderer = new BoldHeaderRenderer(headerRenderer);

        analyteTypeColumn.setHeaderRenderer(boldHeaderRenderer);
        analyteTypeColumn.setCellRenderer(RENDERER_EDITABLE_ENUM);
        analyteTypeColumn.setCellEditor(EDITOR_ANALYTE_TYPE);

        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    public void setAnalyteTypeForSelectedProbes(AnalyteType analyteType, int[] rows) {
        for (int row : rows)
            if (isRowEditable(row)) records.get(row).setAnalyteType(analyteType);
    }

    private boolean isRowEditable(int row) {
        FileRecord fileRecord = records.get(row);
        // A row is editable when its type is mRNA or FUSION and its code class is not the FUSION
        // class label (compared ignoring case). For example, a FUSION-typed record whose code
        // class is the fusion label stays locked.
        return (fileRecord.getAnalyteType() == AnalyteType.mRNA || fileRecord.getAnalyteType() == AnalyteType.FUSION) &&
            !fileRecord.getCodeClass().equalsIgnoreCase(ClassCode.FUSION.getLabel());
    }

    public List<FileRecord> getRecords() {
        return records;
    }

    public String[] getCOLUMNS() {
        return COLUMNS;
    }

    public void setRecords(List<FileRecord> records) {
        this.records = records;
    }
}
