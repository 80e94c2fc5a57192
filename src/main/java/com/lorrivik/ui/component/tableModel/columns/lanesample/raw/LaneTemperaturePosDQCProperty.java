/*
 * Defines a Double column whose cell, for each lane sample, is the getLaneTemperaturePosDQC value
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

public class LaneTemperaturePosDQCProperty extends LaneSampleProperty {

    /**
     * Passed to each findQCDetails call. It is final, so one column never switches analyte type
     * between rows.
     */
    private final AnalyteType analyteType;

    public LaneTemperaturePosDQCProperty(final LaneSampleProvider provider, final AnalyteType analyteType) {
        super(ColumnName.LANE_TEMPERATURE_POS_D_QC.getLabel(), Double.TYPE, "QC", provider, AREA_NONE);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        final Lane lane = laneSample.getLane();
        // A sample without a lane yields null before any lookup is tried.
        if(lane == null)
            return null;

        return LaneUtil.findQCDetails(lane, analyteType).getLaneTemperaturePosDQC();
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
