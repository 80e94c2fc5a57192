/*
 * Editable Swing table model for RCC file previews offered for import, with one row per
 * RccFilePreviewObject and six fixed columns. The user ticks the Import column and picks an assay
 * (codeset) type in column 0, which stays editable only while that file's codeset is not loaded.
 * Bulk helpers apply the same changes to given rows and report combined states that callers can
 * use to enable controls. The system-type checks parse each file's header from disk again with
 * RccFileParser. Until setFiles is called the model holds an empty list, so it has no rows.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.SystemType;
import com.lorrivik.model.Texts;
import com.lorrivik.services.importing.impl.RccData;
import com.lorrivik.services.importing.impl.RccFileParser;
import com.lorrivik.services.importing.impl.RccFilePart;
import com.lorrivik.services.preview.FilePreviewObject;
import com.lorrivik.services.preview.RccFilePreviewObject;
import com.lorrivik.services.util.CodesetTypeUtil;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.renderer.BoldHeaderRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class ImportRccTableModel extends DataChangeSupportTableModelImpl
        implements Texts, UIConstants {

    /**
     * Header texts by model index. getColumnClass, getValueAt, setValueAt, isCellEditable and
     * customizeTable rely on the same positions, so reordering this array means updating all of
     * them.
     */
    private final String[] COLUMNS = {
            "Assay Type", "Import", "File",
            "Codeset Name", "Codeset Loaded", "Date"
    };

    private List<RccFilePreviewObject> files = Collections.emptyList();

    /**
     * Sets files and notifies table
     * @param files containers with RCC data
     */
    public void setFiles(List<RccFilePreviewObject> files) {
        // The caller's list is stored as given, and the editing methods below change its preview
        // objects in place.
        this.files = files;
        fireTableDataChanged();
    }

    public void customizeTable(SortableTable table) {
        TableColumnModel tableColumnModel = table.getColumnModel();
        // Column 0 gets an enum renderer and a CodesetType editor, and column 1 an editable
        // checkbox. Column 4 gets only a checkbox renderer because it is read-only.
        tableColumnModel.getColumn(0).setCellRenderer(RENDERER_EDITABLE_ENUM);
        tableColumnModel.getColumn(0).setCellEditor(EDITOR_CODESET_TYPE);
        tableColumnModel.getColumn(1).setCellRenderer(RENDERER_BOOLEAN_CHECKBOX);
        tableColumnModel.getColumn(1).setCellEditor(EDITOR_BOOLEAN_CHECKBOX);
        tableColumnModel.getColumn(4).setCellRenderer(RENDERER_BOOLEAN_CHECKBOX);
        tableColumnModel.getColumn(5).setCellRenderer(RENDERER_DATE);

        // Set bold header for first 2 columns
        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        // Wraps the header's existing default renderer so that the two user-editable columns get
        // bold titles while keeping the rest of its look.
        TableCellRenderer boldHeaderRenderer = new BoldHeaderRenderer(headerRenderer);
        tableColumnModel.getColumn(0).setHeaderRenderer(boldHeaderRenderer);
        tableColumnModel.getColumn(1).setHeaderRenderer(boldHeaderRenderer);


        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        tableColumnModel.getColumn(2).setPreferredWidth(225);
    }

    /**
     * Examines every file in the list, whether ticked or not. A mix of GEN3 and NONE files makes
     * both helpers false and this true, while all-GEN3, all-NONE or an empty list gives false.
     */
    public boolean filesWithMixedSystemTypeSelected() {
        return !onlyFilesOfSpecifiedSystemTypeSelected(SystemType.GEN3)
                && !onlyFilesOfSpecifiedSystemTypeSelected(SystemType.NONE);
    }

    private boolean onlyFilesOfSpecifiedSystemTypeSelected(SystemType type) {
        RccFileParser parser = new RccFileParser();
        // Each call parses every file's header from disk again, and the loop stops at the first
        // file whose system type differs from the one asked for.
        for (RccFilePreviewObject file: files) {
            File rccFile = file.getFileObject();
            RccData rccData = parser.parse(rccFile, RccFilePart.HEADER_ATTRIBUTES);
            // Header keys are looked up in lower case, so the SystemType attribute is read under
            // "systemtype".
            String systemTypeString = rccData.getHeaderMap().get(RccFileParser.HeaderAttributes.SystemType.name().toLowerCase());
            SystemType systemType = SystemType.getSystemType(systemTypeString);
            if (!systemType.equals(type)){
                return false;
            }
        }
        return true;
    }

    /**
     * For each file without a loaded codeset, this tries to recognize its type and sets it when
     * one is found. The returned value comes from the last unloaded file processed, so it can be
     * null even if earlier files were recognized. It is also null when every file is loaded or the
     * list is empty.
     */
    public CodesetType autoFillLaneTypes() {
        CodesetType codesetType = null;
        for (RccFilePreviewObject file: files) {
            if( !file.isCodesetLoaded() ){
                codesetType = CodesetTypeUtil.recognizeCodesetType(file);
                if(codesetType !=null) {
                    file.setCodesetType(codesetType);
                }
                // A notification is scheduled for each unloaded file, whether or not a type was
                // recognized.
                scheduleTableDataChanged();
            }
        }
        return codesetType;
    }

    /**
     * Parses only the code summary and returns true when its code classes include both PROTEIN and
     * ENDOGENOUS.
     */
    private boolean isFileOfGeneProteinType(File rccFile) {
        RccFileParser parser = new RccFileParser();
        RccData parsedFile = parser.parse(rccFile, RccFilePart.CODE_SUMMARY);

        Map<String, List<String>> codeSummaryMap = parsedFile.getCodeSummaryMap();
        List<String> codeClassNames = codeSummaryMap.get(RccFileParser.CodeSummaryAttributes.codeclass.name().toLowerCase());
        return (codeClassNames.contains(ClassCode.PROTEIN.toString()) && codeClassNames.contains(ClassCode.ENDOGENOUS.toString()));
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The assay type can change only while the file's codeset is not loaded. The Import column
        // is always editable and all other columns are read-only.
        if (columnIndex == 0) {
            return !files.get(rowIndex).isCodesetLoaded();
        }
        return columnIndex == 1;
    }

    @Override
    public int getDataRowCount() {
        return files.size();
    }

    @Override
    public int getRowCount() {
        return getDataRowCount();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0: return CodesetType.class;
            case 1: return boolean.class;
            case 2: return String.class;
            case 3: return String.class;
            case 4: return boolean.class;
            case 5: return Date.class;
        }
        return null;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        RccFilePreviewObject file = files.get(rowIndex);
        switch (columnIndex) {
            case 0: return file.getCodesetType();
            case 1: return file.isSelected();
            case 2: return file.getFileName();
            case 3: return file.getCodesetName();
            case 4: return file.isCodesetLoaded();
            case 5: return file.getDate();
        }
        // A column index outside 0 to 5 returns the whole preview object instead of null.
        return file;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 1) {
            // The value is read from its string form, so anything other than "true" (ignoring
            // case) unticks the row. aValue must be non-null here.
            files.get(rowIndex).setSelected(Boolean.valueOf(aValue.toString()));
        } else if (columnIndex == 0 && isCellEditable(rowIndex, columnIndex)) {
            files.get(rowIndex).setCodesetType((CodesetType) aValue);
        }
        // A notification is scheduled even when nothing changed, for example for a write to a
        // read-only column.
        scheduleTableDataChanged();
    }

    public void importSelected(boolean selected, int... rows) {
        for (int index : rows) {
            files.get(index).setSelected(selected);
        }
        scheduleTableDataChanged();
    }

    /**
     * Rows whose codeset is loaded are skipped silently, following the column 0 rule in
     * isCellEditable.
     */
    public void setLaneType(CodesetType codesetType, int... rows) {
        for (int index : rows) {
            if (isCellEditable(index, 0)) {
                files.get(index).setCodesetType(codesetType);
            }
        }
        scheduleTableDataChanged();
    }

    /**
     * Returns true if any file in the whole list has no loaded codeset, so some assay type can
     * still be edited, and false for an empty list.
     */
    public boolean getCodesetTypeEditableState() {
        for (FilePreviewObject file : files) {
            if (!file.isCodesetLoaded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test limited to the given rows, where passing no rows gives false.
     */
    public boolean getCodesetTypeEditableState(int... rows) {
        for (int index : rows) {
            if (!files.get(index).isCodesetLoaded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when every given row is ticked: rows {0, 2} with both ticked give true,
     * and an empty array gives false because of the final length check.
     */
    public boolean getImportSelectedState(int... rows) {
        for (int index : rows) {
            if (!files.get(index).isSelected()) {
                return false;
            }
        }
        return rows.length > 0;
    }

    /**
     * Checks if the selected files can be imported
     * @return true if at least one file is selected and every selected file has a codeset type, otherwise false
     */
    public boolean isImportAllowed() {
        // An empty selection blocks import, as does any ticked file that still has no codeset
        // type.
        RccFilePreviewObject[] filesForImport = getSelectedFilesForImport();
        if (filesForImport.length == 0) {
            return false;
        }

        for (RccFilePreviewObject file : filesForImport) {
            if (file.getCodesetType() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets containers selected for importing
     * @return containers with set field: isSelected() equals true
     */
    public RccFilePreviewObject[] getSelectedFilesForImport() {
        // Selected files are collected in list order into a new array on each call.
        List<RccFilePreviewObject> result = new ArrayList<RccFilePreviewObject>();
        for (RccFilePreviewObject file : files) {
            if (file.isSelected()) {
                result.add(file);
            }
        }
        RccFilePreviewObject[] array = new RccFilePreviewObject[result.size()];
        result.toArray(array);
        return array;
    }
}
