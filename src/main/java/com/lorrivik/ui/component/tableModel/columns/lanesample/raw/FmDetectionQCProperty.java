/*
 * Shows the numeric Fm detection QC value of a lane sample's lane for one analyte type. The value
 * is read from the QC details that LaneUtil.findQCDetails returns and is drawn by the shared
 * number-as-text renderer.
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

public class FmDetectionQCProperty extends LaneSampleProperty {

	private final AnalyteType analyteType;

	public FmDetectionQCProperty(LaneSampleProvider provider, AnalyteType analyteType) {
		// The name joins the constant's string form, not its label, with " of " and the analyte
		// label; the value class is double and the area is AREA_NONE.
		super(ColumnName.FM_DETECTION_QC + " of " + analyteType.getLabel(), double.class, "QC", provider, AREA_NONE);
		this.analyteType = analyteType;
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
		Lane lane = laneSample.getLane();
		if (lane == null) {
			return null;
		}
		return LaneUtil.findQCDetails(lane, analyteType).getFmDetectionQC();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}
}
