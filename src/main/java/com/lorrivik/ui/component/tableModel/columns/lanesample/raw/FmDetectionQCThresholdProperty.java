/*
 * Shows the Fm detection threshold held on the QC details that LaneUtil.findQCDetails returns for
 * a lane sample's lane and a fixed analyte type, typed as double and drawn as number text.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class FmDetectionQCThresholdProperty extends LaneSampleProperty {

	private final AnalyteType analyteType;

	public FmDetectionQCThresholdProperty(LaneSampleProvider provider, AnalyteType analyteType) {
		// Unlike the QC value column, this name carries no analyte label, so columns built for two
		// analyte types share one name.
		super(ColumnName.FM_DETECTION_QC_THRESHOLD.getLabel(), double.class, "QC", provider, AREA_NONE);
		this.analyteType = analyteType;
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
		Lane lane = laneSample.getLane();
		// A sample without a lane gives null and skips the QC lookup.
		if (lane == null) {
			return null;
		}
		return LaneUtil.findQCDetails(lane, analyteType).getFmDetectionThreshold();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}
}
