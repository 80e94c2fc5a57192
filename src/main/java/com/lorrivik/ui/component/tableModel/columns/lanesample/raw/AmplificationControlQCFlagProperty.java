/*
 * Supplies one table cell value for a lane sample: the amplification control QC flag. The flag is
 * read from the QC details that LaneUtil finds for the sample's lane and the analyte type set at
 * construction. A sample with no lane yields null instead of a flag.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class AmplificationControlQCFlagProperty extends LaneSamplePropertyFlag {
    /**
     * Picks which analyte type's QC details are read. It is set once and stays fixed for the life
     * of the column.
     */
    private final AnalyteType analyteType;

    public AmplificationControlQCFlagProperty(LaneSampleProvider laneSampleProvider, AnalyteType analyteType) {
        super(ColumnName.AMPLIFICATION_CONTROL_QC_FLAG.getLabel(), laneSampleProvider, AREA_RAW_EXPERIMENT);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        Lane lane = laneSample.getLane();
        if (lane == null) {
            return null;
        }
        return LaneUtil.findQCDetails(lane, analyteType).getAmpControlQCFlag();
    }

}
