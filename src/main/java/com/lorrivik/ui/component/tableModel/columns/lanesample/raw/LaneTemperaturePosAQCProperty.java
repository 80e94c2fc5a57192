/*
 * Defines a Double column whose cell, for each lane sample, is the getLaneTemperaturePosAQC value
 * from the QC details that LaneUtil finds for the sample's lane and a fixed analyte type. The
 * value is drawn with the inherited number-as-text renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class LaneTemperaturePosAQCProperty extends LaneSampleProperty {

    /**
     * Set once per instance, so every row of one column is read from the same analyte type's QC
     * details.
     */
    private final AnalyteType analyteType;

    public LaneTemperaturePosAQCProperty(final LaneSampleProvider provider, final AnalyteType analyteType) {
        super(ColumnName.LANE_TEMPERATURE_POS_A_QC.getLabel(), Double.TYPE, "QC", provider, AREA_NONE);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        final Lane lane = laneSample.getLane();
        // With no lane there is nothing to search, so the cell is null and findQCDetails is never
        // called.
        if(lane == null)
            return null;

        return LaneUtil.findQCDetails(lane, analyteType).getLaneTemperaturePosAQC();
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
