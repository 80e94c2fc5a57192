package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.QCDetailsUtil;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

/**
 * Flag column reporting whether SNV-specific QC flagged the lane, built from all of its QC details
 * rather than one analyte type.
 */
public class SNVSpecificQCFlagProperty extends LaneSamplePropertyFlag {

    public SNVSpecificQCFlagProperty(final LaneSampleProvider provider) {
        super(ColumnName.SNV_SPECIFIC_QC_FLAG.getLabel(), provider, AREA_RAW_EXPERIMENT);
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        // The lane's whole QC details list is checked and the yes/no result turned into a flag; a
        // sample without a lane shows an empty cell.
        if (laneSample.getLane() == null) {
            return null;
        }
        return QCFlag.getQCFlag(QCDetailsUtil.isSNVSpecificQCFlagged(LaneUtil.getQCDetailsList(laneSample.getLane())));
    }

}
