/*
 * Supplies the cartridge id recorded on a lane for a lane sample's row, as a String column. It is
 * registered with AREA_RAW_ANNOTATIONS rather than the AREA_NONE that most columns here pass. A
 * sample with no lane yields null.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class CartridgeIdProperty extends LaneSampleProperty {
    public CartridgeIdProperty(LaneSampleProvider laneSampleProvider) {
        super(ColumnName.CARTRIDGE_ID.getLabel(), String.class, "RCC File", laneSampleProvider, AREA_RAW_ANNOTATIONS);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        final Lane lane = laneSample.getLane();
        if (lane == null) {
            return null;
        }
        return lane.getCartridgeId();
    }
}
