/*
 * Shows the fragmentation threshold for each lane and analyte type as a double column in the "QC"
 * group under AREA_NONE. The value is reached in two steps: the lane's QC details for the type,
 * then their QCParameter's fragmentation threshold. It renders through the shared number-as-text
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

public class FragmentationQCThresholdProperty extends LaneProperty {

	private final AnalyteType analyteType;

	public FragmentationQCThresholdProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType) {
		super(ColumnName.FRAGMENTATION_QC_THRESHOLD.getLabel(), double.class, "QC", application, laneProvider, AREA_NONE);
		this.analyteType = analyteType;
	}

	@Override
	public Object getLaneProperty(Lane lane) {
		// A single threshold is read here, with none of the UDG or NEG choice made by the
		// carry-over threshold column.
		return LaneUtil.findQCDetails(lane, analyteType).getQcParameter().getFragmentationThreshold();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}
}
