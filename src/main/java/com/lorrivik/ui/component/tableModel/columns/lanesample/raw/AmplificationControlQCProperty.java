/*
 * Supplies the numeric amplification control QC value for a lane sample's row. The value is read
 * from the lane's QC details for the analyte type given at construction and is drawn by the
 * number-as-text renderer. Samples without a lane yield null.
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

public class AmplificationControlQCProperty extends LaneSampleProperty {
    private final AnalyteType analyteType;

    public AmplificationControlQCProperty(LaneSampleProvider laneSampleProvider, AnalyteType analyteType) {
        // The column is declared with double as its value class and "QC" as its group. The flag
        // column instead uses the shorter LaneSamplePropertyFlag constructor.
        super(ColumnName.AMPLIFICATION_CONTROL_QC.getLabel(), double.class, "QC", laneSampleProvider, AREA_NONE);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        Lane lane = laneSample.getLane();
        if (lane == null) {
            return null;
        } else {
            return LaneUtil.findQCDetails(lane, analyteType).getAmpControlQC();
        }
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
