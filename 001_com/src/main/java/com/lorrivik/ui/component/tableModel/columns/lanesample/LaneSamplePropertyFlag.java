/*
 * Base for QC flag columns: fixes the value type to QCFlag and the category to "QC", and draws
 * every cell with the shared RENDERER_QC_FLAG renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample;

import com.lorrivik.model.migration.QCFlag;
import com.lorrivik.ui.component.tableModel.LanesViewArea;

import java.util.EnumSet;

import javax.swing.table.TableCellRenderer;

public abstract class LaneSamplePropertyFlag extends LaneSampleProperty{

    protected LaneSamplePropertyFlag(String name, LaneProvider provider, EnumSet<LanesViewArea> areas){
        super(name, QCFlag.class, "QC", provider, areas);
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_QC_FLAG;
    }
}
