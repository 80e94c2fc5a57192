/*
 * Defines a Double column that holds the ligation threshold for each lane sample. The threshold is
 * read from the QC parameter object attached to the QC details LaneUtil finds for the sample's
 * lane and a fixed analyte type.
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

public class LigationQCThresholdProperty extends LaneSampleProperty {

    private final AnalyteType analyteType;

    public LigationQCThresholdProperty(final LaneSampleProvider provider, final AnalyteType analyteType) {
        super(ColumnName.LIGATION_QC_THRESHOLD.getLabel(), Double.TYPE, "QC", provider, AREA_NONE);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        final Lane lane = laneSample.getLane();
        if(lane == null)
            return null;

        // The threshold is read through getQcParameter, not from the QC details directly. The lane
        // check above keeps this chain from starting without a lane.
        return LaneUtil.findQCDetails(lane, analyteType).getQcParameter().getLigationThreshold();
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
