/*
 * Shows the numeric fragmentation QC value of each lane for one analyte type as a double column in
 * the "QC" group under the AREA_NONE area set, rendered through the shared number-as-text
 * renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

import javax.swing.table.TableCellRenderer;

public class FragmentationQCProperty extends LaneProperty {

	private final AnalyteType analyteType;

	public FragmentationQCProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType) {
		super(ColumnName.FRAGMENTATION_QC.getLabel(), double.class, "QC", application, laneProvider, AREA_NONE);
		this.analyteType = analyteType;
	}

	@Override
	public Object getLaneProperty(Lane lane) {
		// The analyte type stored at construction selects which QC details record is read on each
		// lookup.
		return LaneUtil.findQCDetails(lane, analyteType).getFragmentationQC();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}
}
