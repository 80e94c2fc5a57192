/*
 * Supplies the invariant QC value from getInvQC on a lane sample's lane, as a double column in the
 * QC group. Unmerged samples use their own lane. Merged samples use the lane of the first member
 * whose experiment name equals getExperimentName(this). A null lane or no match returns null.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class MergedInvariantQCProperty extends LaneSampleProperty {
	public MergedInvariantQCProperty(LaneSampleProvider laneProvider) {
		super("Invariant QC", double.class, "QC", laneProvider, AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
	    if(laneSample.getMergedLaneSamples().isEmpty()){
			Lane lane	= laneSample.getLane();
		    if (lane	== null) return null;
		    return lane.getInvQC() ;
	    }
	    else {
	    	// Only the first matching member is read, and a null lane there gives null.
	    	for (LaneSample ls : laneSample.getMergedLaneSamples()){
	    		if (getExperimentName(this).equals(ls.getExperiment().getName())){
	    			Lane lane = ls.getLane();
	    		    if (lane	== null) return null;
	    		    return lane.getInvQC() ;
	    		}
	    	}
	    	return null;
	    }
	}
	@Override
	public TableCellRenderer getTableCellRenderer() {
		// The double value is drawn with the inherited number-as-text renderer.
		return RENDERER_NUMBER_AS_TEXT;
	}
}
