/*
 * Column showing the owner of the lane behind a lane sample as a String, with null when there is
 * no lane.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class OwnerProperty extends LaneSampleProperty {

  public OwnerProperty(final LaneProvider laneProvider) {
    super("Owner", String.class, "RCC File", laneProvider, AREA_NONE);
  }

  @Override
  public Object getLaneProperty(final LaneSample laneSample) {
    final Lane lane = laneSample.getLane();
    if (lane == null) return null;
    return lane.getOwner();
  }
}
