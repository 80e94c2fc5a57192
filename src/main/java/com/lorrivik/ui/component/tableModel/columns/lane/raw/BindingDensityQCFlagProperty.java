/*
 * Table column showing a lane's binding density QC flag, taken from the spot density flag of the
 * QC details for one analyte type.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LanePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

public class BindingDensityQCFlagProperty extends LanePropertyFlag {

    /**
     * Set once. LanePropertyUtil creates this column only for the SYSTEM group, so it passes
     * SYSTEM here.
     */
    private final AnalyteType analyteType;

    public BindingDensityQCFlagProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType) {
        super(ColumnName.BINDING_DENSITY_QC_FLAG.getLabel(), application, laneProvider, AREA_RAW_EXPERIMENT_DESIGN);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        // The lookup result is dereferenced directly, so QC details for the analyte type must
        // exist.
        return LaneUtil.findQCDetails(lane, analyteType).getSpotDensityQCFlag();
    }

}
