/*
 * A table column showing the FOV count of a lane sample's lane. For a merged sample it uses the
 * lane of the merged part whose experiment name equals getExperimentName(this).
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class MergedFOVCountProperty extends LaneSampleProperty {

	public MergedFOVCountProperty(LaneSampleProvider lsp) {
		// The column class is the primitive int token, although getLaneProperty can return null
		// when there is no lane or no match.
		super(ColumnName.FOV_COUNT.getLabel(), Integer.TYPE, "RCC File", lsp, AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample ls) {
		if (ls.getMergedLaneSamples().isEmpty()) {
			Lane lane = ls.getLane();
			if (lane == null) {
				return null;
			}
			return lane.getFovCount();
		} else {
			// The first experiment-name match wins, and a null lane on that match gives null
			// without checking later merged samples.
			for (LaneSample mergedLaneSample : ls.getMergedLaneSamples()) {
				if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
					Lane lane = mergedLaneSample.getLane();
					if (lane == null) {
						return null;
					}
					return lane.getFovCount();
				}
			}
		}
		return null;
	}


	/**
	 * The count is displayed through the shared number-as-text renderer.
	 */
	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}

}
