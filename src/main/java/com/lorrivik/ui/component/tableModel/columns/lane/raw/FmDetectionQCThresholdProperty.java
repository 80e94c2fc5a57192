/*
 * Shows the FM detection threshold that each lane is checked against, for one analyte type. Unlike
 * the carry-over and fragmentation thresholds, it is read directly from the QC details rather than
 * from their QCParameter. Values are doubles in the "QC" group, rendered through the shared
 * number-as-text renderer.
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

public class FmDetectionQCThresholdProperty extends LaneProperty {

	private final AnalyteType analyteType;

	public FmDetectionQCThresholdProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType) {
		// Uses the same " of " plus analyte-label header as the other FM detection columns, so
		// analyteType must be non-null at construction.
		super(ColumnName.FM_DETECTION_QC_THRESHOLD.getLabel() + " of " + analyteType.getLabel(), double.class, "QC", application, laneProvider, AREA_NONE);
		this.analyteType = analyteType;
	}

	@Override
	public Object getLaneProperty(Lane lane) {
		return LaneUtil.findQCDetails(lane, analyteType).getFmDetectionThreshold();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}
}
