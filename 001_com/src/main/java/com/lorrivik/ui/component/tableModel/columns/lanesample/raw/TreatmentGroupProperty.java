/*
 * Column showing the condition name of a lane sample's treatment group.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class TreatmentGroupProperty extends LaneSampleProperty {

  public TreatmentGroupProperty(final LaneProvider laneProvider) {
    super("Treatment Group", String.class, "RCC File", laneProvider, AREA_ALL);
  }

  @Override
  public Object getLaneProperty(final LaneSample laneSample) {
    // The treatment group must be present, because its condition name is read from it directly.
    return laneSample.getTreatmentGroup().getConditionName();
  }
}
