/*
 * Shows each lane's gene RLF string as a String column in the "RCC File" group registered with the
 * AREA_RAW_EXPERIMENT_DESIGN area set, returning the lane's value unchanged.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

public class GeneRLFProperty extends LaneProperty {

	public GeneRLFProperty(Application application, LaneProvider laneProvider) {
		super(ColumnName.GENE_RLF.getLabel(), String.class, "RCC File", application, laneProvider, AREA_RAW_EXPERIMENT_DESIGN);
	}

	@Override
	public Object getLaneProperty(Lane lane) {
		return lane.getGeneRLF();
	}
}
