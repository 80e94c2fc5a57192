/*
 * Column showing a lane's positive control QC value, declared as a double and rendered by the
 * shared number-as-text renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import javax.swing.table.TableCellRenderer;

public class PositiveControlQCProperty extends LaneSampleProperty {

  public PositiveControlQCProperty(final LaneProvider laneProvider) {
    super("Positive Control QC", double.class, "QC", laneProvider, AREA_NONE);
  }

  @Override
  public Object getLaneProperty(final LaneSample laneSample) {
    final Lane lane = laneSample.getLane();
    // No lane means no QC value, so null is returned and the cell stays empty.
    if (lane == null) return null;
    return lane.getPositiveControlQC();
  }

  @Override
  public TableCellRenderer getTableCellRenderer() {
    return RENDERER_NUMBER_AS_TEXT;
  }
}
