/*
 * Column exposing the number of the lane behind a lane sample, declared as int, with null when the
 * sample has no lane.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import javax.swing.table.TableCellRenderer;

public class LaneNumberProperty extends LaneSampleProperty {

  public LaneNumberProperty(final LaneProvider laneProvider) {
    super("Lane Number", int.class, "RCC File", laneProvider, AREA_RAW_ANNOTATIONS);
  }

  @Override
  public Object getLaneProperty(final LaneSample laneSample) {
    final Lane lane = laneSample.getLane();
    if (lane == null) return null;
    return lane.getLaneNumber();
  }

  @Override
  public TableCellRenderer getTableCellRenderer() {
    // Uses the same number-as-text renderer as the QC value columns, so the integer is drawn as
    // plain text.
    return RENDERER_NUMBER_AS_TEXT;
  }

}
