/*
 * Backs the import table for RCC files, with one row per RccFilePreviewObject showing its analyte
 * types, an import check box, file name, codeset details and date. setFiles swaps in the rows and
 * fires a data change. The check box cell in column 1 and importSelected both write the selection
 * flag on the preview objects themselves. getSelectedFilesForImport, isImportAllowed and
 * getImportSelectedState read those flags back. filesWithMixedSystemTypeSelected parses each
 * file's header to compare system types.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.SystemType;
import com.lorrivik.model.Texts;
import com.lorrivik.services.importing.impl.RccContentType;
import com.lorrivik.services.importing.impl.RccData;
import com.lorrivik.services.importing.impl.RccFileParser;
import com.lorrivik.services.preview.RccFilePreviewObject;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.renderer.BoldHeaderRenderer;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

@SuppressWarnings("serial")
public class ImportRccTableModel extends DataChangeSupportTableModelImpl implements Texts, UIConstants {

	/**
	 * The position of each header here is the column index used by getColumnClass, getValueAt and
	 * customizeTable.
	 */
	private final String[] COLUMNS = {"Analyte Types", "Import", "File", "Codeset Name", "Codeset Loaded", "Date"};

	/**
	 * Starts as an empty list, so the row count is 0 until setFiles is called.
	 */
	private List<RccFilePreviewObject> files = Collections.emptyList();


	public void setFiles(List<RccFilePreviewObject> files) {
		this.files = files;
		fireTableDataChanged();
	}

	@Override
	public void customizeTable(SortableTable table) {
		TableColumnModel tableColumnModel = table.getColumnModel();

		tableColumnModel.getColumn(0).setCellRenderer(RENDERER_EDITABLE_ENUM);

		tableColumnModel.getColumn(1).setCellRenderer(RENDERER_BOOLEAN_CHECKBOX);
		tableColumnModel.getColumn(1).setCellEditor(EDITOR_BOOLEAN_CHECKBOX);

		tableColumnModel.getColumn(4).setCellRenderer(RENDERER_BOOLEAN_CHECKBOX);

		tableColumnModel.getColumn(5).setCellRenderer(RENDERER_DATE);

		TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
		TableCellRenderer boldHeaderRenderer = new BoldHeaderRenderer(headerRenderer);
		// Only the Import column gets a bold header, and it is the only column isCellEditable
		// allows.
		tableColumnModel.getColumn(1).setHeaderRenderer(boldHeaderRenderer);

		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		tableColumnModel.getColumn(2).setPreferredWidth(225);
	}

	public boolean filesWithMixedSystemTypeSelected() {
		// Returns false as soon as one system type matches every file. With an empty list, the
		// first type already matches, so the result is false.
		for (SystemType systemType : SystemType.values()) {
			if (onlyFilesOfSpecifiedSystemTypeSelected(systemType)) {
				return false;
			}
		}
		return true;
	}

	private boolean onlyFilesOfSpecifiedSystemTypeSelected(SystemType type) {
		// Every file in the list is parsed again for its header attributes, whether it is selected
		// or not, and this happens once per system type checked.
		RccFileParser parser = new RccFileParser();
		for (RccFilePreviewObject file : files) {
			File rccFile = file.getFileObject();
			RccData rccData = parser.parse(rccFile, RccContentType.HEADER_ATTRIBUTES);
			// The header map is looked up by the lower-cased name of the SystemType header
			// attribute.
			String systemTypeString = rccData.getHeaderMap().get(RccFileParser.HeaderAttributes.SystemType.name().toLowerCase());
			SystemType systemType = SystemType.getSystemType(systemTypeString);
			if (!systemType.equals(type)) {
				return false;
			}
		}

		return true;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex == 1;
	}

	public int getDataRowCount() {
		return files.size();
	}

	public int getRowCount() {
		return getDataRowCount();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return String.class;
		case 1:
			// Boolean.TYPE is the primitive boolean class.
			return Boolean.TYPE;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return Boolean.TYPE;
		case 5:
			return Date.class;
		}
		// Any index outside 0 to 5 yields null.
		return null;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {

		RccFilePreviewObject file = files.get(rowIndex);

		switch (columnIndex) {
		case 0:
			return AnalyteTypeDetailsUtil.getAnalyteTypesAsString(AnalyteTypeDetailsUtil.excludeSystemAnalyteTypeDetails(file.getAnalyteTypeDetailsList()));
		case 1:
			return file.isSelected();
		case 2:
			return file.getFileName();
		case 3:
			return file.getCodesetName();
		case 4:
			return file.isCodesetLoaded();
		case 5:
			return file.getDate();
		}
		// A column index with no case returns the preview object itself.
		return file;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

		if (columnIndex == 1) {
			// The value is parsed from its text, so only a value whose string is "true" (case
			// ignored) selects the row.
			files.get(rowIndex).setSelected(Boolean.valueOf(aValue.toString()));
		}
		// A refresh is scheduled even when the column was not the Import column.
		scheduleTableDataChanged();
	}

	public void importSelected(boolean selected, int... rows) {
		for (int index : rows) {
			files.get(index).setSelected(selected);
		}
		scheduleTableDataChanged();
	}

	public boolean getImportSelectedState(int... rows) {
		for (int i : rows) {
			if (!files.get(i).isSelected()) {
				return false;
			}
		}
		// Returns true only when at least one row is given and every given row is selected, so an
		// empty rows argument gives false.
		return rows.length > 0;
	}

	public boolean isImportAllowed() {
		RccFilePreviewObject[] filesForImport = getSelectedFilesForImport();

		// Import needs at least one selected file, and each selected file must list at least one
		// analyte type.
		if (filesForImport.length == 0) {
			return false;
		}
		for (RccFilePreviewObject file : filesForImport) {
			if (file.getAnalyteTypeDetailsList().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public RccFilePreviewObject[] getSelectedFilesForImport() {
		return files.stream().filter(RccFilePreviewObject::isSelected).toArray(RccFilePreviewObject[]::new);
	}
}
