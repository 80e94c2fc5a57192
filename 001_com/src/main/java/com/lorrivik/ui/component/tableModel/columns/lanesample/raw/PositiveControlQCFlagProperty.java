/*
 * Column that reads a lane's positive control QC flag through the shared flag base class. It does
 * not override acceptCodeset, so the codesets it is offered for are left to the base class.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;

public class PositiveControlQCFlagProperty extends LaneSamplePropertyFlag {

  public PositiveControlQCFlagProperty(final LaneSampleProperty.LaneProvider laneProvider) {
    super("Positive Control QC Flag", laneProvider, AREA_RAW_EXPERIMENT);
  }

  @Override
  public Object getLaneProperty(final LaneSample laneSample) {
    final Lane lane = laneSample.getLane();
    // A sample without a lane yields null rather than a flag.
    if (lane == null) return null;
    return lane.getPositiveControlQCFlag();
  }
}
