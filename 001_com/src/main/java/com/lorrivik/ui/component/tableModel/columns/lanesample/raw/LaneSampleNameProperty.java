/*
 * Column for a lane sample's own name, offered only for multiplexed codesets. Reading takes the
 * name straight from the sample without going through its lane. Writing goes through
 * setLaneProperty, which runs the name change and the raw-data annotation update together inside
 * one data-model update.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class LaneSampleNameProperty extends LaneSampleProperty {

  public LaneSampleNameProperty(final LaneProvider laneProvider) {
    super("Lane Sample Name", String.class, "RCC File", laneProvider, AREA_ALL);
    // Editing is switched off here, after the base constructor has set up the column.
    setEditable(false);
  }

  @Override
  public Object getLaneProperty(final LaneSample laneSample) {
    return laneSample.getName();
  }

  @Override
  public void setLaneProperty(final Application application, final LaneSample laneSample, final Object value) {
    application.getDataModel().executeUpdate(application.getFrame(), "Update Sample Description", new Runnable() {
      @Override
      public void run() {
        // The value is cast to String without a check, so it must be a String or null. The name is
        // set before the raw-data service is called, so the annotation update sees the new name.
        laneSample.setName((String)value);
        final RawDataService rawDataService = application.getServiceFactory().createRawDataService();
        rawDataService.updateLaneSetAnnotation(laneSample);
      }
    });
  }

  @Override
  public boolean acceptCodeset(final Codeset codeset) {
    return codeset != null && codeset.isMultiplexedFlag();
  }
}
