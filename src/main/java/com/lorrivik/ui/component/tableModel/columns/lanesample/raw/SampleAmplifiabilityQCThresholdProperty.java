/*
 * Defines a Double column that shows one of two sample amplifiability thresholds for each lane
 * sample. The QC parameter object is taken from the QC details LaneUtil finds for the sample's
 * lane and a fixed analyte type, and that parameter's own setting picks which threshold appears.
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

public class SampleAmplifiabilityQCThresholdProperty extends LaneSampleProperty {

    private final AnalyteType analyteType;

    public SampleAmplifiabilityQCThresholdProperty(final LaneSampleProvider provider, final AnalyteType analyteType) {
        super(ColumnName.SAMPLE_AMPLIFIABILITY_QC_THRESHOLD.getLabel(), Double.TYPE, "QC", provider, AREA_NONE);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        final Lane lane = laneSample.getLane();
        // Without a lane no QC parameter can be reached, so the cell is null.
        if(lane == null)
            return null;

        // The parameter is held in a local because both the test and the chosen getter read from
        // it.
        final QCParameter qcParameter = LaneUtil.findQCDetails(lane, analyteType).getQcParameter();

        // When isSampleAmpINPUT is true the cell is getSampleAmpINPUTThreshold, and otherwise it
        // is getSampleAmpNEGThreshold. For example, a parameter with the flag false shows its NEG
        // threshold. Both values go into the same column, so one column can mix the two kinds from
        // row to row.
        if(qcParameter.isSampleAmpINPUT())
            return qcParameter.getSampleAmpINPUTThreshold();
        else
            return qcParameter.getSampleAmpNEGThreshold();
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
