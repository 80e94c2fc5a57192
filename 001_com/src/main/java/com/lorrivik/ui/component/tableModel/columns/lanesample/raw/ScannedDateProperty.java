/*
 * Column showing when the lane behind a lane sample was scanned, declared as a Date and drawn with
 * the shared date renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import java.util.Date;

import javax.swing.table.TableCellRenderer;

public class ScannedDateProperty extends LaneSampleProperty {

  public ScannedDateProperty(final LaneProvider laneProvider) {
    super("Scanned Date", Date.class, "RCC File", laneProvider, AREA_NONE);
  }

  @Override
  public Object getLaneProperty(final LaneSample laneSample) {
    final Lane lane = laneSample.getLane();
    // Without a lane there is no scan date, so null is returned.
    if (lane == null) return null;
    return lane.getScannedDate();
  }

  @Override
  public TableCellRenderer getTableCellRenderer() {
    return RENDERER_DATE;
  }
}
