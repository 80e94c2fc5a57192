/*
 * Shows the fragmentation threshold for a lane sample's lane and a fixed analyte type, declared as
 * double and drawn as number text.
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

public class FragmentationQCThresholdProperty extends LaneSampleProperty {

	private final AnalyteType analyteType;

	public FragmentationQCThresholdProperty(LaneSampleProvider provider, AnalyteType analyteType) {
		super(ColumnName.FRAGMENTATION_QC_THRESHOLD.getLabel(), double.class, "QC", provider, AREA_NONE);
		this.analyteType = analyteType;
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
		Lane lane = laneSample.getLane();
		if (lane == null) {
			return null;
		}
		// The threshold is read from the QC parameter object on the details rather than from the
		// details themselves, so each link in findQCDetails(...).getQcParameter() must be non-null
		// whenever the lane exists.
		return LaneUtil.findQCDetails(lane, analyteType).getQcParameter().getFragmentationThreshold();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}
}
