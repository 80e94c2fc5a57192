/*
 * Defines a flag column whose value, per lane sample, is getSampleAmpQCFlag from the QC details
 * LaneUtil finds for the sample's lane and a fixed analyte type. It is placed under
 * AREA_RAW_EXPERIMENT.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class SampleAmplifiabilityQCFlagProperty extends LaneSamplePropertyFlag {

    /**
     * Chosen once in the constructor and passed to every findQCDetails call.
     */
    private final AnalyteType analyteType;

    public SampleAmplifiabilityQCFlagProperty(final LaneSampleProvider provider, final AnalyteType analyteType) {
        super(ColumnName.SAMPLE_AMPLIFIABILITY_QC_FLAG.getLabel(), provider,AREA_RAW_EXPERIMENT);
        this.analyteType=analyteType;
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        final Lane lane = laneSample.getLane();
        // A sample without a lane yields null before the lookup.
        if(lane == null)
            return null;

        return LaneUtil.findQCDetails(lane, analyteType).getSampleAmpQCFlag();
    }

}
