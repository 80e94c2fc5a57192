/*
 * A read-only table column showing the batch id of a lane sample's own lane. For a merged sample
 * it shows the batch id of the merged part whose experiment name equals getExperimentName(this).
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class MergedBatchIdProperty extends LaneSampleProperty {

	public MergedBatchIdProperty(LaneSampleProvider lsp) {
		super(ColumnName.BATCH_ID.getLabel(), String.class, "RCC File", lsp, AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		if (ls.getMergedLaneSamples().isEmpty()) {
			Lane lane = ls.getLane();
			if (lane == null) {
				return null;
			}
			return lane.getBatchId();
		} else {
			// Only the first merged sample with a matching experiment name is used. If that
			// sample's lane is null the method returns null without searching further, and finding
			// no match also gives null.
			for (LaneSample mergedLaneSample : ls.getMergedLaneSamples()) {
				if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
					Lane lane = mergedLaneSample.getLane();
					if (lane == null) {
						return null;
					}
					return lane.getBatchId();
				}
			}
		}
		return null;
	}


	/**
	 * Returns false for every row, so batch id cells cannot be edited.
	 */
	@Override
	public boolean isEditable() {
		return false;
	}
}
