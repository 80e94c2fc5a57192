/*
 * A table column showing the FOV counted value of a lane sample's lane. A merged sample uses the
 * lane of the merged part whose experiment name equals getExperimentName(this).
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class MergedFOVCountedProperty extends LaneSampleProperty {

	public MergedFOVCountedProperty(LaneSampleProvider lsp) {
		// The column class is the primitive int token, while the getter may return null when no
		// lane or no match is found.
		super(ColumnName.FOV_COUNTED.getLabel(), Integer.TYPE, "RCC File", lsp, AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		if (ls.getMergedLaneSamples().isEmpty()) {
			Lane lane = ls.getLane();
			if (lane == null) {
				return null;
			}
			return lane.getFovCounted();
		} else {
			// Stops at the first merged sample whose experiment name matches, returning null if
			// that sample has no lane.
			for (LaneSample mergedLaneSample : ls.getMergedLaneSamples()) {
				if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
					Lane lane = mergedLaneSample.getLane();
					if (lane == null) {
						return null;
					}
					return lane.getFovCounted();
				}
			}
		}
		return null;
	}


	/**
	 * The value is rendered as text by the shared number renderer.
	 */
	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}

}
