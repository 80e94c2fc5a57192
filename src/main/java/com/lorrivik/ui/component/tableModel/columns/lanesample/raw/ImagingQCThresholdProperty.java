/*
 * Shows the imaging threshold for a lane sample's lane and a fixed analyte type, declared as
 * double and drawn by the number-as-text renderer.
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

public class ImagingQCThresholdProperty extends LaneSampleProperty {

	private final AnalyteType analyteType;

	public ImagingQCThresholdProperty(LaneSampleProvider provider, AnalyteType analyteType) {
		super(ColumnName.IMAGINE_QC_THRESHOLD.getLabel(), double.class, "QC", provider, AREA_NONE);
		this.analyteType = analyteType;
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
		Lane lane = laneSample.getLane();
		if (lane == null) {
			return null;
		}
		// The threshold sits on the QC parameter object reached from the details, not on the
		// details, and is read through getFovThreshold; a null at either step throws here.
		return LaneUtil.findQCDetails(lane, analyteType).getQcParameter().getFovThreshold();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}
}
