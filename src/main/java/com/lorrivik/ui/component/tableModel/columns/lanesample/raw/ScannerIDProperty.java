/*
 * Defines a String column that shows the scanner id stored on each lane sample's lane, or null
 * when the sample has no lane.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class ScannerIDProperty extends LaneSampleProperty {

    public ScannerIDProperty(final LaneSampleProvider provider) {
        // The "RCC File" string and AREA_NONE are passed to the superclass as they are. No
        // renderer override is given, so the renderer LaneSampleProperty returns is used.
        super(ColumnName.SCANNER_ID.getLabel(), String.class, "RCC File", provider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        final Lane lane = laneSample.getLane();
        if(lane == null)
            return null;

        return lane.getScannerId();
    }
}
