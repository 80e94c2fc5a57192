/*
 * Shows the numeric invariant QC value from getInvQC on the QC details for a lane sample's lane
 * and the analyte type given at construction, as a double column drawn as number text.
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

public class InvariantQCProperty extends LaneSampleProperty {

	private final AnalyteType analyteType;

	public InvariantQCProperty(LaneSampleProvider provider, AnalyteType analyteType) {
		super(ColumnName.INVARIANT_QC.getLabel(), double.class, "QC", provider, AREA_NONE);
		this.analyteType = analyteType;
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
		Lane lane = laneSample.getLane();
		// A sample without a lane yields null, skipping the lookup that needs a lane.
		if (lane == null) {
			return null;
		}
		return LaneUtil.findQCDetails(lane, analyteType).getInvQC();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}
}
