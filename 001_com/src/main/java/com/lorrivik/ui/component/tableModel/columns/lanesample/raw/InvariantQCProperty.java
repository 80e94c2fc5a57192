/*
 * Column showing a lane's invariant QC value, declared as a double and drawn with the shared
 * number-as-text renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import javax.swing.table.TableCellRenderer;

public class InvariantQCProperty extends LaneSampleProperty {

  public InvariantQCProperty(final LaneProvider laneProvider) {
    super("Invariant QC", double.class, "QC", laneProvider, AREA_NONE);
  }

  @Override
  public Object getLaneProperty(final LaneSample laneSample) {
    final Lane lane = laneSample.getLane();
    // With no lane behind the sample there is no QC value, so the cell gets null.
    if (lane == null) return null;
    return lane.getInvQC();
  }

  @Override
  public TableCellRenderer getTableCellRenderer() {
    return RENDERER_NUMBER_AS_TEXT;
  }
}
