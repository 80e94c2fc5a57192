/*
 * Editable table column for a lane's batch id. A new value is stored at once when no experiment is
 * tied to the lane's current batch id. Otherwise the user must confirm deleting those experiments,
 * and then the change, the deletion and a data reload run inside a modal task.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.action.ActionUtil;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

import java.util.ArrayList;
import java.util.List;

public class BatchIdProperty extends LaneProperty {

    public BatchIdProperty(Application application, LaneProvider provider) {
        super(ColumnName.BATCH_ID.getLabel(), String.class, "RCC File", application, provider, AREA_ALL);
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        return lane.getBatchId();
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public void setLaneProperty(Application application, Lane lane, Object value) {
        // Looks up experiments by the current batch id before it is overwritten; running this
        // after setBatchId would search by the new id.
        List<Experiment> experiments = ExperimentUtil.findExperimentsByBatchId(lane.getId(), lane.getBatchId());
        if (experiments.isEmpty()) {
            // A null value is stored as an empty string, while the base class still receives the
            // original value.
            lane.setBatchId(value == null ? "" : value.toString());
            super.setLaneProperty(application, lane, value);
        } else {
            String warningMessage = "<html>Editing Batch ID shall result in deleting experiments associated with this data set.<br><br>"
                                        + " Are you sure you want to delete Experiment? <br>"
                                        + "Click \"Details\" button to see the list of experiments to be deleted ...";
            // Experiment names fill the dialog's details list in lookup order.
            String[] details = new String[experiments.size()];
            for (int i = 0; i < experiments.size(); i++) {
                details[i] = experiments.get(i).getName();
            }

            boolean result = DialogUtil.showConfirmation(application.getMainView(),
                    "Editing Batch Id",
                    warningMessage,
                    details,
                    AppIconTheme.loadIcon(Icons.ACTION_DELETE_EXPERIMENT_LARGE)
            );

            // Declining leaves both the lane and its experiments untouched.
            if (result) {
                // The batch id is changed and passed to the base class before the deletion starts,
                // so it stays changed even if deleting throws.
                ActionUtil.modalExecute(application.getFrame(), "Removing Experiments...", () -> {
                    lane.setBatchId(value == null ? "" : value.toString());
                    super.setLaneProperty(application, lane, value);
                    try {
                        ServiceFactory.getInstance().createExperimentDataService().deleteExperiments(new ArrayList<>(), experiments);
                    } finally {
                        // The reload is scheduled in finally, so it happens whether or not the
                        // deletion succeeds. It is given a callback that sets the status message.
                        application.getDataModel().scheduleReload(() -> application.setStatusMessage("Experiment(s) deleted"));
                    }
                });
            }
        }
    }

}
