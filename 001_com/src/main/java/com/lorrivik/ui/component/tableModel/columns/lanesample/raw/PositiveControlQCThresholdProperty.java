/*
 * Column showing the positive control threshold from a lane's QC parameters, typed as a double and
 * drawn as number text.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import javax.swing.table.TableCellRenderer;

public class PositiveControlQCThresholdProperty extends LaneSampleProperty {

  public PositiveControlQCThresholdProperty(final LaneProvider laneProvider) {
    super("Positive Control QC Threshold", double.class, "QC", laneProvider, AREA_NONE);
  }

  @Override
  public Object getLaneProperty(final LaneSample laneSample) {
    final Lane lane = laneSample.getLane();
    // Both the lane and its QC parameters may be absent; each check returns null so the threshold
    // is read only when both exist.
    if (lane == null) return null;
    final QCParameter params = lane.getQcParameter();
    if (params == null) return null;
    return params.getPosControlThreshold();
  }

  @Override
  public TableCellRenderer getTableCellRenderer() {
    return RENDERER_NUMBER_AS_TEXT;
  }
}
