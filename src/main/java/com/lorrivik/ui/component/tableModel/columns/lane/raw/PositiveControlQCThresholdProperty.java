/*
 * Defines a double-typed lane column that shows the positive control threshold held in the QC
 * parameters of a lane's QC details, for the analyte type given at construction, rendered as
 * number text.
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

public class PositiveControlQCThresholdProperty extends LaneProperty
{
    private final AnalyteType analyteType;

    public PositiveControlQCThresholdProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType)
    {
        super(ColumnName.POSITIVE_CONTROL_QC_THRESHOLD.getLabel(), double.class, "QC", application, laneProvider, AREA_NONE);

        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(Lane lane)
    {
        // This is a two-step lookup: findQCDetails selects the details for the stored analyte
        // type, then getQcParameter() supplies the threshold. PositiveControlQCProperty instead
        // reads its value directly from the details.
        return LaneUtil.findQCDetails(lane, analyteType).getQcParameter().getPosControlThreshold();
    }

    @Override
    public TableCellRenderer getTableCellRenderer()
    {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
