/*
 * Supplies the binding density QC value for a lane sample's row, read straight from the lane's
 * spot density QC field. It is declared as a double column in the "QC" group and drawn by the
 * number-as-text renderer. Samples without a lane yield null instead of a number.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class BindingDensityQCProperty extends LaneSampleProperty {
    private final AnalyteType analyteType;

    public BindingDensityQCProperty(LaneSampleProvider laneSampleProvider, AnalyteType analyteType) {
        super(ColumnName.BINDING_DENSITY_QC.getLabel(), double.class, "QC", laneSampleProvider, AREA_NONE);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        Lane lane = laneSample.getLane();
        if (lane == null) {
            return null;
        }
        return lane.getSpotDensityQC();
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
