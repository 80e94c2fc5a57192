/*
 * Shows one lane's sample amplifiability QC value for a fixed analyte type as a read-only number
 * in the "QC" category. The value comes from the QC details that LaneUtil.findQCDetails returns
 * for the lane and that analyte type, and it is drawn as text by the shared number renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

import javax.swing.table.TableCellRenderer;

public class SampleAmplifiabilityQCProperty extends LaneProperty {

    private final AnalyteType analyteType;

    public SampleAmplifiabilityQCProperty(Application application, LaneProvider provider, AnalyteType analyteType) {
        // Declares the column as double for sorting and rendering, and passes AREA_NONE instead of
        // an explicit area set.
        super(ColumnName.SAMPLE_AMPLIFIABILITY_QC.getLabel(), double.class, "QC", application, provider, AREA_NONE);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        return LaneUtil.findQCDetails(lane, analyteType).getSampleAmpQC();
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        // The same shared renderer instance is returned on every call, not a new one.
        return RENDERER_NUMBER_AS_TEXT;
    }
}
