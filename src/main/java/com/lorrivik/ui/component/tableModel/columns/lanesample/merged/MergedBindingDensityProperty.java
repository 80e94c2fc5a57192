/*
 * A table column showing the binding density of a lane sample's lane. For a merged sample it uses
 * the lane of the merged part whose experiment name equals getExperimentName(this). The column
 * class is the primitive double token, yet the getter can return null when no lane or match is
 * found.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class MergedBindingDensityProperty extends LaneSampleProperty {

	public MergedBindingDensityProperty(LaneSampleProvider lsp) {
		super(ColumnName.BINDING_DENSITY.getLabel(), Double.TYPE, "RCC File", lsp, AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		if (ls.getMergedLaneSamples().isEmpty()) {
			Lane lane = ls.getLane();
			if (lane == null) {
				return null;
			}
			return lane.getBindingDensity();
		} else {
			// Merged samples are scanned in order and the first name match wins. If that match has
			// no lane, the method returns null rather than trying later samples.
			for (LaneSample mergedLaneSample : ls.getMergedLaneSamples()) {
				if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
					Lane lane = mergedLaneSample.getLane();
					if (lane == null) {
						return null;
					}
					return lane.getBindingDensity();
				}
			}
		}
		return null;
	}


	/**
	 * Cells in this column are drawn with the shared number-as-text renderer.
	 */
	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}

}
