/*
 * Table model for the merge step, showing each normalized data row with its codeset name and an
 * editable Sample ID column. It also lists the distinct IDs entered and can fill every ID from the
 * sample name of the row's lane.
 */
package com.lorrivik.ui.experimentDesign.merged;

import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.renderer.BoldHeaderRenderer;
import com.lorrivik.ui.component.tableModel.DataColumn;
import com.lorrivik.ui.component.tableModel.NormalizedDataTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class MergeExperimentsTableModel extends NormalizedDataTableModel {

	public MergeExperimentsTableModel(final Application application) {
		super(application);

		initColumns("Normalized Data Name", "Treatment Group", "Sample Name", "Description");
		// Inserted at index 2 of the columns list; the value is the codeset name reached through
		// the row's lane sample and its lane.
		columns.add(2, new DataColumn<NormalizedData>("Gene RLF", String.class) {
			protected Object getValue(NormalizedData data) {
				return data.getLane().getLane().getCodeset().getCodesetName();
			}
		});
		columns.add(new DataColumn<NormalizedData>("Sample ID", String.class) {
			protected boolean isEditable() {
				return true;
			}
			protected Object getValue(NormalizedData data) {
				return data.getSampleName();
			}
			protected void setValue(NormalizedData data, Object value) {
				// An empty edit is stored as null, so the page treats the row as having no ID and
				// getUniqueSampleNames skips it.
				if (value.toString().isEmpty()) {
					data.setSampleName(null);
				}else{
					data.setSampleName(value.toString());
				}
			}
		});
	}

	@Override
	public void customizeTable(SortableTable table) {
		table.setAutoResizeMode(SortableTable.AUTO_RESIZE_ALL_COLUMNS);
		JTableHeader tableHeader = table.getTableHeader();
		TableCellRenderer defaultRenderer = tableHeader.getDefaultRenderer();
		// Looked up by header text, so it must match the name given to the Sample ID column above.
		TableColumn column = table.getColumn("Sample ID");
		column.setHeaderRenderer(new BoldHeaderRenderer(defaultRenderer));
	}

	/**
	 * Keeps distinct non-null IDs, then sorts them ascending to match the order the model stores.
	 * Example: B, A, null, B gives A, B.
	 */
	public List<String> getUniqueSampleNames() {
		List<String> sampleNames = new ArrayList<String>();
		for (NormalizedData normalizedData : getData()) {
			String sampleName = normalizedData.getSampleName();
			if (sampleName != null && !sampleNames.contains(sampleName)) {
				sampleNames.add(sampleName);
			}
		}
		Collections.sort(sampleNames);
		return sampleNames;
	}
	
	public void fillSampleIDWithSampleName() {
		List<NormalizedData> data = getData();
		for (NormalizedData normalizedData : data) {
			// Reads the sample name from the row's lane sample, its lane, and that lane's sample.
			String sampleName = normalizedData.getLane().getLane().getSample().getSampleName();
			normalizedData.setSampleName(sampleName);
		}
	}
	
}
