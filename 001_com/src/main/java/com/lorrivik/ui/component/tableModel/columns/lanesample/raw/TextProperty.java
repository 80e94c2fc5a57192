/*
 * Column showing all messages of the lane behind a lane sample, drawn with a multi-line cell
 * renderer so long text wraps across lines.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.jidesoft.grid.MultilineTableCellRenderer;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import javax.swing.table.TableCellRenderer;

public class TextProperty extends LaneSampleProperty {

  public TextProperty(final LaneProvider laneProvider) {
    super("Text", String.class, "Messages", laneProvider, AREA_NONE);
  }

  @Override
  public Object getLaneProperty(final LaneSample laneSample) {
    final Lane lane = laneSample.getLane();
    if (lane == null) return null;
    // Null when the sample has no lane; otherwise the lane's combined message text.
    return lane.getAllMessages();
  }
  
  @Override
  public TableCellRenderer getTableCellRenderer() {
    // A new renderer instance is created on every call rather than shared.
    return new MultilineTableCellRenderer();
  }
}
