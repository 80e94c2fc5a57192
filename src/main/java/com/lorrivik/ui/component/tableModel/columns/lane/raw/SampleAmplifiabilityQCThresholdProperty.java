/*
 * Shows the threshold that a lane's sample amplifiability QC value is judged against for a fixed
 * analyte type. It reads the QC parameter held in the lane's QC details and picks one of two
 * thresholds by the parameter's INPUT setting. The column is a double in the "QC" category and is
 * drawn by the shared number-as-text renderer.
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

public class SampleAmplifiabilityQCThresholdProperty extends LaneProperty {

    private final AnalyteType analyteType;

    public SampleAmplifiabilityQCThresholdProperty(Application application, LaneProvider provider, AnalyteType analyteType) {
        super(ColumnName.SAMPLE_AMPLIFIABILITY_QC_THRESHOLD.getLabel(), double.class, "QC", application, provider, AREA_NONE);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        // The threshold belongs to the QC parameter attached to the QC details, not to the lane
        // itself.
        QCParameter qcParameter = LaneUtil.findQCDetails(lane, analyteType).getQcParameter();
        // When the parameter is set to INPUT mode, the INPUT threshold is returned; in every other
        // case, the NEG threshold is returned, so exactly one of the two is ever shown.
        if (qcParameter.isSampleAmpINPUT()) {
            return qcParameter.getSampleAmpINPUTThreshold();
        }
        return qcParameter.getSampleAmpNEGThreshold();
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
