/*
 * Table column showing a lane's binding density QC value as a double in the QC category, drawn as
 * number text.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

import javax.swing.table.TableCellRenderer;

public class BindingDensityQCProperty extends LaneProperty {

    private final AnalyteType analyteType;

    public BindingDensityQCProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType) {
        super(ColumnName.BINDING_DENSITY_QC.getLabel(), double.class, "QC", application, laneProvider, AREA_NONE);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        // Read straight from the lane's spot density QC field, not through a QC details lookup.
        return lane.getSpotDensityQC();
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        // Same number-as-text rendering as the other numeric lane columns.
        return RENDERER_NUMBER_AS_TEXT;
    }

}
