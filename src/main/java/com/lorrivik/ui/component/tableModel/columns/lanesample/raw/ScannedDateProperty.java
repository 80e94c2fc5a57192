/*
 * Defines a column that shows the scanned date stored on each lane sample's lane, typed as Date
 * and drawn with the inherited date renderer. It gives null when the sample has no lane.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import java.util.Date;

import javax.swing.table.TableCellRenderer;

public class ScannedDateProperty extends LaneSampleProperty {

    public ScannedDateProperty(final LaneSampleProvider provider) {
        // Date.class is declared as the column class, so the cell value is the Date object itself
        // rather than formatted text.
        super(ColumnName.SCANNED_DATE.getLabel(), Date.class, "RCC File", provider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        final Lane lane = laneSample.getLane();
        // Returns null early so getScannedDate is only called on an existing lane.
        if(lane == null)
            return null;

        return lane.getScannedDate();
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        // RENDERER_DATE is what turns the Date value into its display form.
        return RENDERER_DATE;
    }
}
