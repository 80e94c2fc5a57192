/*
 * Shows the numeric fragmentation QC value from the QC details of a lane sample's lane for one
 * fixed analyte type, declared as double and drawn by the number-as-text renderer.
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

public class FragmentationQCProperty extends LaneSampleProperty {

	private final AnalyteType analyteType;

	public FragmentationQCProperty(LaneSampleProvider provider, AnalyteType analyteType) {
		super(ColumnName.FRAGMENTATION_QC.getLabel(), double.class, "QC", provider, AREA_NONE);
		this.analyteType = analyteType;
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
		// The analyte type decides which QC details LaneUtil returns; a missing lane
		// short-circuits to null, so no lookup runs on a null lane.
		Lane lane = laneSample.getLane();
		if (lane == null) {
			return null;
		}
		return LaneUtil.findQCDetails(lane, analyteType).getFragmentationQC();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}
}
