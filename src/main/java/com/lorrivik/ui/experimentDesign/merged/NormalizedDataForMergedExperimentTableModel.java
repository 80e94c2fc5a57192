/*
 * Table model for normalized data from several experiments that adds a "Gene RLF" column with each
 * row's codeset name.
 */
package com.lorrivik.ui.experimentDesign.merged;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.DataColumn;
import com.lorrivik.ui.component.tableModel.NormalizedDataTableModel;

import java.util.List;

public class NormalizedDataForMergedExperimentTableModel extends NormalizedDataTableModel {

    public NormalizedDataForMergedExperimentTableModel(Application application, List<Experiment> experiments) {
        super(application, experiments);
        
        // The inherited columns must exist before the insert, otherwise index 2 would be out of
        // range; the new column pushes the columns that were at index 2 and beyond one place to
        // the right.
        initColumns();
        
        columns.add(2, new DataColumn<NormalizedData>("Gene RLF", String.class) {
            protected Object getValue(NormalizedData data) {
                return data.getLane().getLane().getCodeset().getCodesetName();
            }
        });
    }

}
