/*
 * Table column showing the threshold the amplification control check uses, chosen between two
 * thresholds in the lane's QC parameter by its PCR setting.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

import javax.swing.table.TableCellRenderer;

public class AmplificationControlQCThresholdProperty extends LaneProperty {

    private final AnalyteType analyteType;

    public AmplificationControlQCThresholdProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType) {
        super(ColumnName.AMPLIFICATION_CONTROL_QC_THRESHOLD.getLabel(), double.class, "QC", application, laneProvider, AREA_NONE);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        // QC details for this analyte type must exist, because the result is dereferenced to reach
        // the parameter.
        QCParameter qcParameter = LaneUtil.findQCDetails(lane, analyteType).getQcParameter();
        // The PCR setting picks the threshold: when it is on, the PCR threshold is shown, and
        // otherwise the NEG threshold. Example: with a PCR threshold of 5 and a NEG threshold of
        // 2, the column shows 5 when PCR is on and 2 when it is off.
        if (qcParameter.isAmpControlPCR()) {
            return qcParameter.getAmpControlPCRThreshold();
        } else {
            return qcParameter.getAmpControlNEGThreshold();
        }
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_NUMBER_AS_TEXT;
    }

}
