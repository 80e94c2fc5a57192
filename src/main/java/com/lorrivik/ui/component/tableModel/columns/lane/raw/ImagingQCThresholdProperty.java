/*
 * Defines a double-typed lane table column that shows the FOV threshold held in the QC parameters
 * of a lane's QC details for one analyte type, and renders it through RENDERER_NUMBER_AS_TEXT.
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

public class ImagingQCThresholdProperty extends LaneProperty
{
    private final AnalyteType analyteType;

    public ImagingQCThresholdProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType)
    {
        super(ColumnName.IMAGINE_QC_THRESHOLD.getLabel(), double.class, "QC", application, laneProvider, AREA_NONE);

        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(Lane lane)
    {
        // LaneUtil.findQCDetails picks the details for the stored analyte type, and the threshold
        // is read one level deeper, from getQcParameter(), not from the details object itself.
        return LaneUtil.findQCDetails(lane, analyteType).getQcParameter().getFovThreshold();
    }

    @Override
    public TableCellRenderer getTableCellRenderer()
    {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
