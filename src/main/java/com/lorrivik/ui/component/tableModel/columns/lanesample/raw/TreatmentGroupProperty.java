/*
 * Supplies a column, grouped under "RCC File", that shows the condition name of a sample's
 * treatment group.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class TreatmentGroupProperty extends LaneSampleProperty {

	public TreatmentGroupProperty(LaneSampleProvider provider) {
		super(ColumnName.TREATMENT_GROUP.getLabel(), String.class, "RCC File", provider, AREA_ALL);
	}

	@Override
	public Object getLaneProperty(final LaneSample sample) {
		// Unlike the lane-based columns there is no null check, so every sample must carry a
		// treatment group.
		return sample.getTreatmentGroup().getConditionName();
	}
}
