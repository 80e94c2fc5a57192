/*
 * Table column showing the amplification control QC value from a lane's QC details for one analyte
 * type, declared as a double in the QC category and drawn as number text.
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

public class AmplificationControlQCProperty extends LaneProperty {

    private final AnalyteType analyteType;

    public AmplificationControlQCProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType) {
        super(ColumnName.AMPLIFICATION_CONTROL_QC.getLabel(), double.class, "QC", application, laneProvider, AREA_NONE);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        // Uses the same per-analyte lookup as the flag column, so details for the analyte type
        // must exist; the value is returned boxed as an Object.
        return LaneUtil.findQCDetails(lane, analyteType).getAmpControlQC();
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        // Uses the base class's number-as-text renderer for this double column.
        return RENDERER_NUMBER_AS_TEXT;
    }

}
