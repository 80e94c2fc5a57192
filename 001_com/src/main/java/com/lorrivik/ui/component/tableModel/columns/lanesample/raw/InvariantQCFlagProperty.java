/*
 * Table column that reads a lane's invariant QC flag from a lane sample and is offered only for
 * codesets of the CNV type.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;

public class InvariantQCFlagProperty extends LaneSamplePropertyFlag {

  public InvariantQCFlagProperty(final LaneSampleProperty.LaneProvider laneProvider) {
    super("Invariant QC Flag", laneProvider, AREA_RAW_EXPERIMENT);
  }

  @Override
  public Object getLaneProperty(final LaneSample laneSample) {
    final Lane lane = laneSample.getLane();
    // A lane sample with no lane gives an empty cell instead of failing on the lane lookup.
    if (lane == null) return null;
    return lane.getInvQCFlag();
  }

  @Override
  public boolean acceptCodeset(final Codeset codeset) {
    // The null check runs first, so a missing codeset rejects the column before its type is read.
    return codeset != null && codeset.getCodesetType() == CodesetType.CNV;
  }
}
