/*
 * Export action for combined data, enabled whenever the combined-data list selection is non-empty.
 * It supplies that selection as an array to the base class's wizard, maps the current experiment
 * to a combined data kind, and keeps the default tuple index of 0.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.Application;

import java.util.List;

/**
 *  Open export wizard dialog to export combined set/pool data
 */
public class ExportCombinedDataAction extends ExportAction {
    /**
     * Public unique identifier of the action
     */
    public static final String ACTION_ID = "actions.exportCombinedData";

    /**
     * Creates a new action
     */
    public ExportCombinedDataAction(final Application application) {
        this(application, ACTION_ID, "Export");
    }

    /**
     * This constructor should only be used by subclasses.
     */
    protected ExportCombinedDataAction(final Application application, String actionId, String actionName) {
        // Subclasses passing another id through this constructor still get this listener and its
        // enablement rule.
        super(application, actionId, actionName);
        AppListSelectionModel<CombinedData> combinedDataListSelection = application.getSelection().getCombinedDataListSelection();
        combinedDataListSelection.addSelectionListener(new AppListSelectionModel.Listener<CombinedData>() {
            @Override
            public void selectionChanged(List<CombinedData> newSelection, int totalCount) {
                boolean enabled = !newSelection.isEmpty();
                setEnabled(enabled);
            }
        });
    }

    @Override
    protected CombinedData[] getSelectedData() {
        // Copies the current list selection into a typed array; an empty selection gives an empty
        // array.
        List<CombinedData> combinedData = getMainApplication().getSelection().getCombinedDataListSelection().getSelected();
        CombinedData[] combinedArray = new CombinedData[combinedData.size()];
        combinedData.toArray(combinedArray);
        return combinedArray;
    }

    @Override
    protected ExpressionDataKind getDataKind(Experiment experiment) {
        // Example: a multiplexed or cross-RLF experiment gives PROBE_COMBINED, while a plain
        // experiment or no experiment gives RECORD_COMBINED.
        if (experiment == null) {
            return ExpressionDataKind.RECORD_COMBINED;
        } else if (experiment.isCrossRLF() || experiment.isMultiplexed()) {
            return ExpressionDataKind.PROBE_COMBINED;
        } else {
            return ExpressionDataKind.RECORD_COMBINED;
        }
    }
}
