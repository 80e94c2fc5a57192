/*
 * Shows the numeric imaging QC value of each lane for one analyte type as a double column in the
 * "QC" group under AREA_NONE, rendered through the shared number-as-text renderer.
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

public class ImagingQCProperty extends LaneProperty {

	private final AnalyteType analyteType;

	public ImagingQCProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType) {
		super(ColumnName.IMAGINE_QC.getLabel(), double.class, "QC", application, laneProvider, AREA_NONE);
		this.analyteType = analyteType;
	}

	@Override
	public Object getLaneProperty(Lane lane) {
		// The value is the FOV QC from the lane's QC details for the stored analyte type, matching
		// the FOV QC flag that the imaging flag column reads.
		return LaneUtil.findQCDetails(lane, analyteType).getFovQC();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}
}
