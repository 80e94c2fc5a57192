/*
 * Defines a double-typed lane column that shows the ligation threshold held in the QC parameters
 * of a lane's QC details, for the analyte type given at construction, rendered as number text.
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

public class LigationQCThresholdProperty extends LaneProperty
{
    private final AnalyteType analyteType;

    public LigationQCThresholdProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType)
    {
        super(ColumnName.LIGATION_QC_THRESHOLD.getLabel(), double.class, "QC", application, laneProvider, AREA_NONE);

        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(Lane lane)
    {
        // This is a two-step lookup: findQCDetails selects the details for the stored analyte
        // type, then getQcParameter() supplies the threshold. LigationQCProperty instead reads its
        // value directly from the details.
        return LaneUtil.findQCDetails(lane, analyteType).getQcParameter().getLigationThreshold();
    }

    @Override
    public TableCellRenderer getTableCellRenderer()
    {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
