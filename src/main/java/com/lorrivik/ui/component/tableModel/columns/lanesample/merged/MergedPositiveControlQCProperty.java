/*
 * Supplies the positive control QC value of a lane sample's lane, as a double column in the QC
 * group. Unmerged samples use their own lane. Merged samples use the lane of the first member
 * whose experiment name equals getExperimentName(this). A null lane or no match returns null.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class MergedPositiveControlQCProperty extends LaneSampleProperty {
	public MergedPositiveControlQCProperty(LaneSampleProvider laneProvider) {
		super("Positive Control QC", double.class, "QC", laneProvider, AREA_NONE);
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
	    if(laneSample.getMergedLaneSamples().isEmpty()){
			Lane lane	= laneSample.getLane();
		    if (lane	== null) return null;
		    return lane.getPositiveControlQC() ;
	    }
	    else {
	    	// A null lane on the first matching member returns null without checking later
	    	// members.
	    	for (LaneSample ls : laneSample.getMergedLaneSamples()){
	    		if (getExperimentName(this).equals(ls.getExperiment().getName())){
	    			Lane lane = ls.getLane();
	    		    if (lane	== null) return null;
	    		    return lane.getPositiveControlQC() ;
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
