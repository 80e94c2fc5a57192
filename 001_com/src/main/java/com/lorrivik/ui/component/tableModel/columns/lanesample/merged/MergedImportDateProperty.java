/*
 * Supplies the import date shown for a lane sample. An unmerged sample reads it from its own lane.
 * A merged sample reads it from the lane of the first merged member whose experiment name equals
 * getExperimentName(this). A null lane or no matching member gives null.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import java.util.Date;

import javax.swing.table.TableCellRenderer;

public class MergedImportDateProperty extends LaneSampleProperty {
	public MergedImportDateProperty(LaneProvider laneProvider) {
		super("Import Date", Date.class, "RCC File", laneProvider, AREA_RAW_ANNOTATIONS);
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
	    if(laneSample.getMergedLaneSamples().isEmpty()){
			Lane lane	= laneSample.getLane();
		    if (lane	== null) return null;
		    return lane.getImportDate() ;
	    }
	    else {
	    	// Only the first matching member is used. If its lane is null the result is null, even
	    	// when a later member would also match.
	    	for (LaneSample ls : laneSample.getMergedLaneSamples()){
	    		if (getExperimentName(this).equals(ls.getExperiment().getName())){
	    			Lane lane = ls.getLane();
	    		    if (lane	== null) return null;
	    		    return lane.getImportDate() ;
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
