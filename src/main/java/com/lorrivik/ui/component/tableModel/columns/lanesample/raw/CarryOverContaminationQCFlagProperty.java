/*
 * Supplies the carry-over contamination QC flag for a lane sample's row. The flag comes from the
 * QC details that LaneUtil finds for the lane and the analyte type set at construction. A sample
 * with no lane yields null.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class CarryOverContaminationQCFlagProperty extends LaneSamplePropertyFlag {
    /**
     * Picks which analyte type's QC details feed the flag. It is set once in the constructor.
     */
    private final AnalyteType analyteType;

    public CarryOverContaminationQCFlagProperty(LaneSampleProvider laneSampleProvider, AnalyteType analyteType) {
        super(ColumnName.CARRY_OVER_CONTAMINATION_QC_FLAG.getLabel(), laneSampleProvider, AREA_RAW_EXPERIMENT);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        Lane lane = laneSample.getLane();
        if (lane == null) {
            return null;
        }
        return LaneUtil.findQCDetails(lane, analyteType).getCarryOverQCFlag();
    }

}
