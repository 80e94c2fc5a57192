/*
 * Column showing which subcode set a lane sample belongs to, read from its codeset sample pattern
 * and offered only for multiplexed codesets.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class SubcodeSetProperty extends LaneSampleProperty {

  public SubcodeSetProperty(final LaneProvider laneProvider) {
    super("Subcode Set", String.class, "RCC File", laneProvider, AREA_ALL);
  }

  @Override
  public Object getLaneProperty(final LaneSample laneSample) {
    final CodesetSamplePattern csp = laneSample.getCodesetSample();
    if (csp == null) return null;
    // The stored index counts from zero; adding one means an index of 0 displays as 1 and an index
    // of 2 as 3.
    return csp.getSetIndex() + 1; // shown as a 1-based index
  }
  
  @Override
  public boolean acceptCodeset(final Codeset codeset) {
    return codeset != null && codeset.isMultiplexedFlag();
  }

}
