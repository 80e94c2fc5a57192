/*
 * Defines a double-typed lane column that shows the positive control QC value from a lane's QC
 * details for one analyte type. It passes "QC" and AREA_NONE to the base class and renders the
 * value as number text.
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

public class PositiveControlQCProperty extends LaneProperty
{
    private final AnalyteType analyteType;

    public PositiveControlQCProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType)
    {
        super(ColumnName.POSITIVE_CONTROL_QC.getLabel(), double.class, "QC", application, laneProvider, AREA_NONE);

        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(Lane lane)
    {
        // The value is read straight from the details object, whereas
        // PositiveControlQCThresholdProperty reads its value from getQcParameter().
        return LaneUtil.findQCDetails(lane, analyteType).getPositiveControlQC();
    }

    @Override
    public TableCellRenderer getTableCellRenderer()
    {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
