/*
 * Shows the numeric FM detection QC value of each lane for one analyte type as a double column in
 * the "QC" group, with the AREA_NONE area set and the shared number-as-text renderer.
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

public class FmDetectionQCProperty extends LaneProperty {

	private final AnalyteType analyteType;

	public FmDetectionQCProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType) {
		// The header is the column label, then " of ", then the analyte type's label; for CNV it
		// ends with CNV's label. analyteType must be non-null because getLabel() is called here.
		super(ColumnName.FM_DETECTION_QC.getLabel() + " of " + analyteType.getLabel(), double.class, "QC", application, laneProvider, AREA_NONE);
		this.analyteType = analyteType;
	}

	@Override
	public Object getLaneProperty(Lane lane) {
		return LaneUtil.findQCDetails(lane, analyteType).getFmDetectionQC();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}
}
