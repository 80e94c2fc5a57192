/*
 * Column exposing the stage position of the lane behind a lane sample, declared as int and drawn
 * with the number-as-text renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import javax.swing.table.TableCellRenderer;

public class StagePositionProperty extends LaneSampleProperty {

  public StagePositionProperty(final LaneProvider laneProvider) {
    super("Stage Position", int.class, "RCC File", laneProvider, AREA_NONE);
  }

  @Override
  public Object getLaneProperty(final LaneSample laneSample) {
    final Lane lane = laneSample.getLane();
    // Samples without a lane return null, so the cell stays empty.
    if (lane == null) return null;
    return lane.getStagePosition();
  }

  @Override
  public TableCellRenderer getTableCellRenderer() {
    return RENDERER_NUMBER_AS_TEXT;
  }
}
