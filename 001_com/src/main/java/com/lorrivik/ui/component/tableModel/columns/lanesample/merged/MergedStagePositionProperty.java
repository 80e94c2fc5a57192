/*
 * Supplies the stage position of a lane sample's lane. It comes from its own lane when unmerged,
 * otherwise from the lane of the first merged member whose experiment name equals
 * getExperimentName(this). A null lane or no match returns null.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import javax.swing.table.TableCellRenderer;

public class MergedStagePositionProperty extends LaneSampleProperty {
	public MergedStagePositionProperty(LaneProvider laneProvider) {
		super("Stage Position", int.class, "RCC File", laneProvider, AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
	    if(laneSample.getMergedLaneSamples().isEmpty()){
			Lane lane	= laneSample.getLane();
		    if (lane	== null) return null;
		    return lane.getStagePosition() ;
	    }
	    else {
	    	// A null lane on the first matching member returns null without checking later
	    	// members.
	    	for (LaneSample ls : laneSample.getMergedLaneSamples()){
	    		if (getExperimentName(this).equals(ls.getExperiment().getName())){
	    			Lane lane = ls.getLane();
	    		    if (lane	== null) return null;
	    		    return lane.getStagePosition() ;
	    		}
	    	}
	    	return null;
	    }
	}
	@Override
	public TableCellRenderer getTableCellRenderer() {
		// The int position is drawn with the inherited number-as-text renderer.
		return RENDERER_NUMBER_AS_TEXT;
	}
}
