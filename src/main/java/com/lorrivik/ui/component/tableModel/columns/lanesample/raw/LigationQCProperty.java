/*
 * Defines a Double column that shows, per lane sample, the getLigationQC value from the QC details
 * LaneUtil finds for the sample's lane and a fixed analyte type. The value is rendered as number
 * text.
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

public class LigationQCProperty extends LaneSampleProperty {

    private final AnalyteType analyteType;

    public LigationQCProperty(final LaneSampleProvider provider, final AnalyteType analyteType) {
        // Double.TYPE is given as the column class, and the "QC" string and AREA_NONE are passed
        // to LaneSampleProperty as they are.
        super(ColumnName.LIGATION_QC.getLabel(), Double.TYPE, "QC", provider, AREA_NONE);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        final Lane lane = laneSample.getLane();
        if(lane == null)
            return null;

        return LaneUtil.findQCDetails(lane, analyteType).getLigationQC();
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        // Cells of this column are drawn through RENDERER_NUMBER_AS_TEXT.
        return RENDERER_NUMBER_AS_TEXT;
    }
}
