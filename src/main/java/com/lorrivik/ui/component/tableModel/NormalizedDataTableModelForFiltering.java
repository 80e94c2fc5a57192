/*
 * Variant of the normalized data model tied to one experiment given at construction. setData only
 * replaces the rows and fills in treatment groups, with no sorting, preferences or events. The
 * columns are built, and renderers applied, when customizeTable runs. Renderers are assigned by
 * position, so table column i must correspond to model column i.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.NormalizedDataUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;

import java.util.List;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class NormalizedDataTableModelForFiltering extends NormalizedDataTableModel implements UIConstants {

    private Experiment experiment;

    public NormalizedDataTableModelForFiltering(final Application application, final Experiment experiment) {
        super(application);
        this.experiment = experiment;
    }

    @Override
    public void setData(final List<NormalizedData> items) {
        this.items.clear();
        this.items.addAll(items);
        NormalizedDataUtil.populateNormalizedDataWithTreatmentGroups(ExperimentUtil.getConditions(experiment), this.items);
    }

    @Override
    public void customizeTable(final SortableTable table) {
        // Replaces the columns the superclass constructor built from the current selection with
        // those for the stored experiment.
        instantiateColumns(experiment);
        table.createDefaultColumnsFromModel();

        TableColumnModel model = table.getColumnModel();
        for (int i = 0; i < columns.size(); i++) {
            final TableCellRenderer renderer = columns.get(i).getRenderer();
            // Columns without their own renderer keep the table's default.
            if (renderer != null) {
                final TableColumn column =  model.getColumn(i);
                column.setCellRenderer(renderer);
            }
        }
    }
}
