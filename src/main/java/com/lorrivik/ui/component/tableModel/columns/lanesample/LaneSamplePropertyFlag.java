/*
 * Base for lane sample columns that show a QCFlag in the "QC" category, drawn by the shared QC
 * flag renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample;

import com.lorrivik.model.QCFlag;
import com.lorrivik.ui.component.tableModel.LanesViewArea;

import java.util.EnumSet;

import javax.swing.table.TableCellRenderer;

public abstract class LaneSamplePropertyFlag extends LaneSampleProperty {

    protected LaneSamplePropertyFlag(String name, LaneSampleProvider provider, EnumSet<LanesViewArea> areas) {
        // Fixes the value class to QCFlag and the category to "QC" for all flag columns.
        super(name, QCFlag.class, "QC", provider, areas);
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_QC_FLAG;
    }
}
