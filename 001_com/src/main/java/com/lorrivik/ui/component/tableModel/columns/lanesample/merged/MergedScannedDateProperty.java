/*
 * Supplies the scanned date for a lane sample. It comes from its own lane when unmerged, otherwise
 * from the lane of the first merged member whose experiment name equals getExperimentName(this).
 * The result is null when that lane is null or no member matches.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import java.util.Date;

import javax.swing.table.TableCellRenderer;

public class MergedScannedDateProperty extends LaneSampleProperty {
	public MergedScannedDateProperty(LaneProvider laneProvider) {
		super("Scanned Date", Date.class, "RCC File", laneProvider, AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
	    if(laneSample.getMergedLaneSamples().isEmpty()){
			Lane lane	= laneSample.getLane();
		    if (lane	== null) return null;
		    return lane.getScannedDate() ;
	    }
	    else {
	    	// The first equal experiment name decides the result, and a null lane there gives
	    	// null.
	    	for (LaneSample ls : laneSample.getMergedLaneSamples()){
	    		if (getExperimentName(this).equals(ls.getExperiment().getName())){
	    			Lane lane = ls.getLane();
	    		    if (lane	== null) return null;
	    		    return lane.getScannedDate() ;
	    		}
	    	}
	    	return null;
	    }
	}
	@Override
	public TableCellRenderer getTableCellRenderer() {
		// Dates are drawn with the inherited date renderer.
		return RENDERER_DATE;
	}
}
