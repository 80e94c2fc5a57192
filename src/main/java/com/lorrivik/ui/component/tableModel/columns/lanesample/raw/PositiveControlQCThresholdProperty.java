/*
 * Defines a Double column that shows the positive control threshold for each lane sample. The
 * threshold is read from the QC parameter object of the QC details LaneUtil finds for the sample's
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

public class PositiveControlQCThresholdProperty extends LaneSampleProperty {

    private final AnalyteType analyteType;

    public PositiveControlQCThresholdProperty(final LaneSampleProvider provider, final AnalyteType analyteType) {
        super(ColumnName.POSITIVE_CONTROL_QC_THRESHOLD.getLabel(), Double.TYPE, "QC", provider, AREA_NONE);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        final Lane lane = laneSample.getLane();
        // Without a lane there is no QC details object to take the parameter from, so null is
        // returned.
        if(lane == null)
            return null;

        // The threshold sits on getQcParameter, one step past the QC details, so this is a
        // two-call chain.
        return LaneUtil.findQCDetails(lane, analyteType).getQcParameter().getPosControlThreshold();
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
