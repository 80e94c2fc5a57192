/*
 * Supplies the amplification control QC threshold for a lane sample's row. It takes the
 * QCParameter from the QC details that LaneUtil finds for the lane and the analyte type given at
 * construction. It then returns one of two thresholds, depending on which control kind the
 * parameter reports. Values are drawn by the number-as-text renderer, and lane-less samples yield
 * null.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class AmplificationControlQCThresholdProperty extends LaneSampleProperty {
    private final AnalyteType analyteType;


    public AmplificationControlQCThresholdProperty(LaneSampleProvider laneSampleProvider, AnalyteType analyteType) {
        super(ColumnName.AMPLIFICATION_CONTROL_QC_THRESHOLD.getLabel(), double.class, "QC", laneSampleProvider, AREA_NONE);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        Lane lane = laneSample.getLane();
        if (lane == null) {
            return null;
        } else {
            //QC parameter can be in 2 flavors: PCR or NEG.
            QCParameter qcParameter = LaneUtil.findQCDetails(lane, analyteType).getQcParameter();
            // The PCR threshold is returned only when isAmpControlPCR is true. Every other case
            // falls through to the NEG threshold.
            if (qcParameter.isAmpControlPCR()) {
                return qcParameter.getAmpControlPCRThreshold();
            } else {
                return qcParameter.getAmpControlNEGThreshold();
            }
        }
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
