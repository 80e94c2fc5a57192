/*
 * Table column showing the amplification control QC flag stored in a lane's QC details for one
 * analyte type, shown through the flag column behaviour of its base class.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LanePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

public class AmplificationControlQCFlagProperty extends LanePropertyFlag {

    /**
     * Selects which of the lane's QC details entries this column reads; it is set once at
     * construction.
     */
    private final AnalyteType analyteType;

    public AmplificationControlQCFlagProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType) {
        super(ColumnName.AMPLIFICATION_CONTROL_QC_FLAG.getLabel(), application, laneProvider, AREA_RAW_EXPERIMENT_DESIGN);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        // The lookup result is dereferenced directly, so the lane must have QC details for this
        // analyte type.
        return LaneUtil.findQCDetails(lane, analyteType).getAmpControlQCFlag();
    }

}
