/*
 * Shows one lane's sample amplifiability QC flag for the analyte type given at construction, read
 * from the QC details that LaneUtil.findQCDetails finds for that lane and type, as a column in the
 * raw experiment design area.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LanePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

public class SampleAmplifiabilityQCFlagProperty extends LanePropertyFlag {


    /**
     * Fixed for the column's lifetime; it selects which analyte's QC details findQCDetails
     * returns, so one column instance is needed per analyte type.
     */
    private final AnalyteType analyteType;

    public SampleAmplifiabilityQCFlagProperty(Application application, LaneProvider provider, AnalyteType analyteType) {
        super(ColumnName.SAMPLE_AMPLIFIABILITY_QC_FLAG.getLabel(), application, provider, AREA_RAW_EXPERIMENT_DESIGN);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        return LaneUtil.findQCDetails(lane, analyteType).getSampleAmpQCFlag();
    }
}
