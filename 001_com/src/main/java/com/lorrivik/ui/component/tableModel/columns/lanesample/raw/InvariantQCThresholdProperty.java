/*
 * Column showing the invariant threshold stored in a lane's QC parameters, declared as a double
 * and drawn as number text.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import javax.swing.table.TableCellRenderer;

public class InvariantQCThresholdProperty extends LaneSampleProperty {

  public InvariantQCThresholdProperty(final LaneProvider laneProvider) {
    super("Invariant QC Threshold", double.class, "QC", laneProvider, AREA_NONE);
  }

  @Override
  public Object getLaneProperty(final LaneSample laneSample) {
    final Lane lane = laneSample.getLane();
    // The threshold sits two steps away from the sample, so both links are guarded: a missing lane
    // or a lane without QC parameters each yield null.
    if (lane == null) return null;
    final QCParameter params = lane.getQcParameter();
    if (params == null) return null;
    return params.getInvThreshold();
  }

  @Override
  public TableCellRenderer getTableCellRenderer() {
    return RENDERER_NUMBER_AS_TEXT;
  }
}
