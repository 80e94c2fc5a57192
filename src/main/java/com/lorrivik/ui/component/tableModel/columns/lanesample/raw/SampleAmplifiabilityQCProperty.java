/*
 * Defines a Double column that shows, per lane sample, the getSampleAmpQC value from the QC
 * details LaneUtil finds for the sample's lane and a fixed analyte type. The value is rendered as
 * number text.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class SampleAmplifiabilityQCProperty extends LaneSampleProperty {

    private final AnalyteType analyteType;

    public SampleAmplifiabilityQCProperty(final LaneSampleProvider provider, final AnalyteType analyteType) {
        // Double.TYPE is the column class, and the "QC" string and AREA_NONE are handed to
        // LaneSampleProperty as they are.
        super(ColumnName.SAMPLE_AMPLIFIABILITY_QC.getLabel(), Double.TYPE, "QC", provider, AREA_NONE);
        this.analyteType=analyteType;
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        final Lane lane = laneSample.getLane();
        // The QC details search needs a lane, so a lane-less sample gives null.
        if(lane == null)
            return null;

        return LaneUtil.findQCDetails(lane, analyteType).getSampleAmpQC();
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        // The double is shown through the inherited RENDERER_NUMBER_AS_TEXT.
        return RENDERER_NUMBER_AS_TEXT;
    }
}
