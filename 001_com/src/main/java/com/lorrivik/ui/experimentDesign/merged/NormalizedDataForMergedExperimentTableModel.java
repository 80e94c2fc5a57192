/*
 * Table model for normalized data across the merged experiments: it sets up the GX codeset
 * columns, then inserts a Gene RLF column at position 2 that shows each row's codeset name.
 */
package com.lorrivik.ui.experimentDesign.merged;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.DataColumn;
import com.lorrivik.ui.component.tableModel.NormalizedDataTableModel;

import java.util.List;

public class NormalizedDataForMergedExperimentTableModel
        extends NormalizedDataTableModel {
    public NormalizedDataForMergedExperimentTableModel(Application application,
            List<Experiment> experiments) {
        super(application, experiments);

        // init columns for the GX codeset type
        initColumns(CodesetType.GX);

        // add to a specific position
        columns.add(2, new DataColumn<NormalizedData>("Gene RLF", String.class) {
            @Override
            protected Object getValue(NormalizedData data) {
                // The codeset name is reached through the row's lane chain; a null link along it
                // throws.
                return data.getLane().getLane().getCodeset().getCodesetName();
            }
        });
    }

}
