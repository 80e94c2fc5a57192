/*
 * Column in the "QC" group, declared as double and labelled "Imaging QC Threshold", that shows
 * getFovThreshold from the lane's QC parameter. Rendering goes through RENDERER_NUMBER_AS_TEXT.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class ImagineQCThresholdProperty extends LaneSampleProperty {

	public ImagineQCThresholdProperty(LaneSampleProvider provider) {
		super("Imaging QC Threshold", double.class, "QC", provider, LaneSampleProperty.AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		Lane lane = ls.getLane();
		if (lane == null)
			return null;
		QCParameter param = lane.getQcParameter();
		// Two null checks guard the chain from sample to lane to QC parameter; a missing lane or a
		// missing parameter each yields null.
		if (param == null)
			return null;
		return param.getFovThreshold();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}

}
