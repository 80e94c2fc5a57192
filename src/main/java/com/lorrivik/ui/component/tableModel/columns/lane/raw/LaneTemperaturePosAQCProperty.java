/*
 * Defines a double-typed lane column that shows the lane-temperature position A QC value from a
 * lane's QC details for the analyte type stored at construction. It uses AREA_NONE and the
 * number-as-text renderer.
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

public class LaneTemperaturePosAQCProperty extends LaneProperty
{
    /**
     * Passed to LaneUtil.findQCDetails on each read and never reassigned, so each instance covers
     * only one analyte type.
     */
    private final AnalyteType analyteType;

    public LaneTemperaturePosAQCProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType)
    {
        super(ColumnName.LANE_TEMPERATURE_POS_A_QC.getLabel(), double.class, "QC", application, laneProvider, AREA_NONE);

        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(Lane lane)
    {
        return LaneUtil.findQCDetails(lane, analyteType).getLaneTemperaturePosAQC();
    }

    @Override
    public TableCellRenderer getTableCellRenderer()
    {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
