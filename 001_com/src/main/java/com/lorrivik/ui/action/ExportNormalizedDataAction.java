/*
 * Export action for normalized data, enabled whenever the normalized-data list selection is
 * non-empty. It supplies that selection as an array to the base class's wizard, maps the current
 * experiment to a normalized data kind, and keeps the default tuple index of 0.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.Application;

import java.util.List;

/**
 *  Open export wizard dialog to export normalized pool data
 */
public class ExportNormalizedDataAction extends ExportAction {
    /**
     * Public unique identifier of the action
     */
    public static final String ACTION_ID = "actions.exportNormalizedData";

    /**
     * Creates a new action
     */
    public ExportNormalizedDataAction(final Application application) {
        this(application, ACTION_ID, "Export");
    }

    /**
     * This constructor should only be used by subclasses.
     */
    protected ExportNormalizedDataAction(final Application application, String actionId, String actionName) {
        // Subclasses passing another id through this constructor still get this listener and its
        // enablement rule.
        super(application, actionId, actionName);
        AppListSelectionModel<NormalizedData> normalizedDataListSelection = application.getSelection().getNormalizedDataListSelection();
        normalizedDataListSelection.addSelectionListener(new AppListSelectionModel.Listener<NormalizedData>() {
            @Override
            public void selectionChanged(List<NormalizedData> newSelection, int totalCount) {
                boolean enabled = !newSelection.isEmpty();
                setEnabled(enabled);
            }
        });
    }

    @Override
    protected NormalizedData[] getSelectedData() {
        // Copies the current list selection into a typed array; an empty selection gives an empty
        // array.
        List<NormalizedData> normalizedData = getMainApplication().getSelection().getNormalizedDataListSelection().getSelected();
        NormalizedData[] ratioArray = new NormalizedData[normalizedData.size()];
        normalizedData.toArray(ratioArray);
        return ratioArray;
    }

    @Override
    protected ExpressionDataKind getDataKind(Experiment experiment) {
        // Example: a multiplexed or cross-RLF experiment gives PROBE_NORMALIZED, while a plain
        // experiment or no experiment gives RECORD_NORMALIZED.
        if (experiment == null) {
            return ExpressionDataKind.RECORD_NORMALIZED;
        } else if (experiment.isMultiplexed() || experiment.isCrossRLF()) {
            return ExpressionDataKind.PROBE_NORMALIZED;
        } else {
            return ExpressionDataKind.RECORD_NORMALIZED;
        }
    }
}
