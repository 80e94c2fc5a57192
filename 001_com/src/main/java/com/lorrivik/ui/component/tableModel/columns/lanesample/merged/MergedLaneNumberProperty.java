/*
 * Supplies the lane number for a lane sample. It comes from the sample's own lane when there are
 * no merged members. Otherwise it comes from the lane of the first merged member whose experiment
 * name equals getExperimentName(this). The result is null when that lane is absent or nothing
 * matches.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import javax.swing.table.TableCellRenderer;

public class MergedLaneNumberProperty extends LaneSampleProperty {
	public MergedLaneNumberProperty(LaneProvider laneProvider) {
		super("Lane Number", int.class, "RCC File", laneProvider, AREA_RAW_ANNOTATIONS);
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
		if(laneSample.getMergedLaneSamples().isEmpty()){
			Lane lane	= laneSample.getLane();
			if (lane	== null) return null;
			return lane.getLaneNumber() ;
		}
		else {
			for (LaneSample ls : laneSample.getMergedLaneSamples()){
				if (getExperimentName(this).equals(ls.getExperiment().getName())){
					Lane lane = ls.getLane();
					if (lane	== null) return null;
					return lane.getLaneNumber() ;
				}
			}
			return null;
		}
	}
	@Override
	public TableCellRenderer getTableCellRenderer() {
		// The int lane number is drawn with the inherited number-as-text renderer.
		return RENDERER_NUMBER_AS_TEXT;
	}
}
