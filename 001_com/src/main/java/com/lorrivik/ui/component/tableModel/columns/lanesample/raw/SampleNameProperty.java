/*
 * Column showing the name of the sample attached to a lane sample's lane, reached through the lane
 * rather than the lane sample.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class SampleNameProperty extends LaneSampleProperty {

  public SampleNameProperty(final LaneProvider laneProvider) {
    super("Sample Name", String.class, "RCC File", laneProvider, AREA_ALL);
  }

  @Override
  public Object getLaneProperty(final LaneSample laneSample) {
    final Lane lane = laneSample.getLane();
    // Both the lane and its sample must exist; if either is null the cell is null.
    if (lane == null || lane.getSample() == null) return null;
    return lane.getSample().getSampleName();
  }
}
