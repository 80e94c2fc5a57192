/*
 * Shows the cartridge id read from the lane object behind the row, reached through
 * getLane().getLane().
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.raw;

import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class CartridgeIdColumn extends NormalizedDataColumn {

    public CartridgeIdColumn() {
        super("Cartridge ID", String.class);
    }

    @Override
    protected Object getValue(NormalizedData normalizedData) {
        return normalizedData.getLane().getLane().getCartridgeId();
    }
}
