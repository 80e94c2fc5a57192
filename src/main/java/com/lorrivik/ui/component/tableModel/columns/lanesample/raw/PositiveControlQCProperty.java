/*
 * Defines a Double column that shows, per lane sample, the getPositiveControlQC value from the QC
 * details LaneUtil finds for the sample's lane and a fixed analyte type. It is rendered as number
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

public class PositiveControlQCProperty extends LaneSampleProperty {

    private final AnalyteType analyteType;

    public PositiveControlQCProperty(final LaneSampleProvider provider, final AnalyteType analyteType) {
        // The column class is Double.TYPE, and the "QC" string and AREA_NONE go to the superclass
        // as they are.
        super(ColumnName.POSITIVE_CONTROL_QC.getLabel(), Double.TYPE, "QC", provider, AREA_NONE);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        final Lane lane = laneSample.getLane();
        // The lookup needs a lane, so a sample without one gives null.
        if(lane == null)
            return null;

        return LaneUtil.findQCDetails(lane, analyteType).getPositiveControlQC();
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        // The double is displayed through the inherited RENDERER_NUMBER_AS_TEXT.
        return RENDERER_NUMBER_AS_TEXT;
    }
}
