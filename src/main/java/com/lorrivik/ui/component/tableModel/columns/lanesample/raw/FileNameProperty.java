/*
 * Supplies the file name shown for a lane sample's row. A mode flag fixed at construction chooses
 * between the lane's RCC file name and the sample's full name.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class FileNameProperty extends LaneSampleProperty {
    /**
     * When true, the value comes from the lane. When false, only the sample's full name is used
     * and the lane is never read.
     */
    private boolean nPlex;
    public FileNameProperty(LaneSampleProvider laneSampleProvider, final boolean nPlex) {
        super(ColumnName.FILE_NAME.getLabel(), String.class, "RCC File", laneSampleProvider, AREA_ALL);
        this.nPlex = nPlex;
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        // In nPlex mode a sample without a lane shows an empty cell.
        if (nPlex){
            return laneSample.getLane() == null ? null : laneSample.getLane().getRccFileName();
        }
        return laneSample.getFullName();
    }
}
