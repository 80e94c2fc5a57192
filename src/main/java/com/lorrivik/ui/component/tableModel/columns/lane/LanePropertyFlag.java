/*
 * Base for lane columns that hold a QCFlag: the property class is fixed to QCFlag and the category
 * to "QC". Every cell is drawn with the shared RENDERER_QC_FLAG from UIConstants, while areas and
 * provider are passed through unchanged.
 */
package com.lorrivik.ui.component.tableModel.columns.lane;

import com.lorrivik.model.QCFlag;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.LanesViewArea;

import java.util.EnumSet;

import javax.swing.table.TableCellRenderer;

public abstract class LanePropertyFlag extends LaneProperty {

    protected LanePropertyFlag(final String name, Application application, LaneProvider provider, EnumSet<LanesViewArea> areas) {
        super(name, QCFlag.class, "QC", application, provider, areas);
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_QC_FLAG;
    }
}
