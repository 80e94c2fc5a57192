/*
 * Variant of the normalized-data model tied to one experiment passed in at construction. setData
 * only replaces the rows and fills in treatment groups from the experiment's conditions, fetched
 * through ExperimentDataService. It does no sorting, preference handling or event firing.
 * customizeTable builds that experiment's columns and then installs renderers by position.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;

import java.util.List;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/*
 * Data model class for specific Normalized Data View
 */

public class NormalizedDataTableModelForFiltering extends NormalizedDataTableModel implements UIConstants {
    /**
     * Used both to fetch conditions and to build columns, whatever the current selection is.
     */
    private Experiment experiment;

    public NormalizedDataTableModelForFiltering(Application application, Experiment experiment) {
        // The parent constructor builds the default raw columns before this experiment is stored.
        super(application);
        this.experiment = experiment;
    }

    @Override
    public void setData(List<NormalizedData> data) {
        items.clear();
        // Unlike the parent, the rows keep their given order and no table event is fired here.
        items.addAll(data);

        ExperimentDataService service = application.getServiceFactory().createExperimentDataService();
        List<Condition> conditions = service.findExperimentConditions(experiment);
        LaneUtil.populateNormDataWithTreatmentGroups(conditions, items);
    }

    @Override
    public void customizeTable(SortableTable dataTable) {
        // Columns are built here and not in setData, then table columns are recreated in model
        // order, so renderers can be matched by index; a null renderer leaves the default.
        instantiateColumns(experiment);
        dataTable.createDefaultColumnsFromModel();
        TableColumnModel columnModel = dataTable.getColumnModel();
        for (int i = 0; i < columns.size(); i++) {
            final TableCellRenderer renderer = columns.get(i).getRenderer();
            if (renderer != null) {
                columnModel.getColumn(i).setCellRenderer(renderer);
            }
        }
    }

}
