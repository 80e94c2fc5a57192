/*
 * Column showing the scanner ID of the lane behind a lane sample as a String.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class ScannerIDProperty extends LaneSampleProperty {

  public ScannerIDProperty(final LaneProvider laneProvider) {
    super("Scanner ID", String.class, "RCC File", laneProvider, AREA_NONE);
  }

  @Override
  public Object getLaneProperty(final LaneSample laneSample) {
    final Lane lane = laneSample.getLane();
    // A lane sample with no lane gives null instead of a scanner ID.
    if (lane == null) return null;
    return lane.getScannerId();
  }
}
