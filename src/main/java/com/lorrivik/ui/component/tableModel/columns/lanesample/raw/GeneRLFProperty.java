/*
 * Shows the gene RLF string stored on a lane sample's lane as a String column under "RCC File" in
 * AREA_RAW_EXPERIMENT.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class GeneRLFProperty extends LaneSampleProperty {

	public GeneRLFProperty(LaneSampleProvider provider) {
		super(ColumnName.GENE_RLF.getLabel(), String.class, "RCC File", provider, AREA_RAW_EXPERIMENT);
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
		Lane lane = laneSample.getLane();
		// Samples with no lane give null instead of failing on the lane lookup.
		if (lane == null) {
			return null;
		}
		return lane.getGeneRLF();
	}
}
