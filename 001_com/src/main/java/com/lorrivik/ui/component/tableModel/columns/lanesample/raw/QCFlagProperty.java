/*
 * Column that shows a lane's overall QC flag through the flag base class, with null when the lane
 * sample has no lane.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;

public class QCFlagProperty extends LaneSamplePropertyFlag {

  public QCFlagProperty(final LaneSampleProperty.LaneProvider laneProvider) {
    super("QC Flag", laneProvider, AREA_RAW_EXPERIMENT);
  }

  @Override
  public Object getLaneProperty(final LaneSample laneSample) {
    final Lane lane = laneSample.getLane();
    // Guards the lane lookup; a sample without a lane shows nothing.
    if (lane == null) return null;
    return lane.getQCFlag();
  }
}
