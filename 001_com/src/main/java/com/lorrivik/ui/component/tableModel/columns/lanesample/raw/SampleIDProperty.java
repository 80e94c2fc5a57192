/*
 * Column showing the sample name stored on the lane sample itself; the lane is never read, so the
 * value does not depend on a lane being present.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class SampleIDProperty extends LaneSampleProperty {

  public SampleIDProperty(final LaneProvider laneProvider) {
    super("Sample ID", String.class, "RCC File", laneProvider, AREA_ALL);
  }

  @Override
  public Object getLaneProperty(final LaneSample laneSample) {
    return laneSample.getSampleName();
  }
}
