/*
 * Shows the lane sample's own name and is marked non-editable at construction. Among these columns
 * it is the only one that reads from the sample rather than its lane, and it is accepted only for
 * multiplexed codesets. Edits run inside the data model's executeUpdate, which sets the name and
 * then pushes the annotation through a newly created RawDataService.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class LaneSampleNameProperty extends LaneSampleProperty {

	public LaneSampleNameProperty(LaneSampleProvider provider) {
		super(ColumnName.LANE_SAMPLE_NAME.getLabel(), String.class, "RCC File", provider, AREA_ALL);
		// Editing is switched off right after the super call, even though setLaneProperty below is
		// implemented.
		setEditable(false);
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
		// No lane check is needed because the name is read from the sample itself.
		return laneSample.getName();
	}

	@Override
	public void setLaneProperty(final Application application, final LaneSample laneSample, final Object value) {
		// The work is wrapped in a Runnable passed with the frame and the title "Update Sample
		// Description"; the parameters are final so the anonymous class can capture them.
		application.getDataModel().executeUpdate(application.getFrame(), "Update Sample Description", new Runnable() {

			@Override
			public void run() {
				// The name is set before updateLaneSetAnnotation so the update carries the new
				// value; a non-String value throws ClassCastException.
				laneSample.setName((String) value);
				RawDataService rawDataService = application.getServiceFactory().createRawDataService();
				rawDataService.updateLaneSetAnnotation(laneSample);
			}
		});
	}

	@Override
	public boolean acceptCodeset(Codeset codeset) {
		// A null codeset is rejected before isMultiplexedFlag is called.
		return codeset != null && codeset.isMultiplexedFlag() ;
	}
}
