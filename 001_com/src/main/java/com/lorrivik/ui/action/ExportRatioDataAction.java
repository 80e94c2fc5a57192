/*
 * Export action for ratio data, enabled whenever the ratio-data list selection is non-empty. It
 * supplies that selection as an array to the base class's wizard, maps the current experiment to a
 * ratio data kind, and is the only export action shown that overrides the tuple index.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.Application;

import java.util.List;

/**
 * Open export wizard dialog to export ratio data
 */
public class ExportRatioDataAction extends ExportAction {
    /**
     * Public unique identifier of the action
     */
    public static final String ACTION_ID = "actions.exportRatioData";

    /**
     * Creates a new action
     */
    public ExportRatioDataAction(final Application application) {
        this(application, ACTION_ID, "Export");
    }

    /**
     * This constructor should only be used by subclasses.
     */
    protected ExportRatioDataAction(final Application application, String actionId, String actionName) {
        // Subclasses passing another id through this constructor still get this listener and its
        // enablement rule.
        super(application, actionId, actionName);
        AppListSelectionModel<RatioData> ratioDataListSelection = application.getSelection().getRatioDataListSelection();
        ratioDataListSelection.addSelectionListener(new AppListSelectionModel.Listener<RatioData>() {
            @Override
            public void selectionChanged(List<RatioData> newSelection, int totalCount) {
                boolean enabled = !newSelection.isEmpty();
                setEnabled(enabled);
            }
        });
    }

    @Override
    protected RatioData[] getSelectedData() {
        // Copies the current list selection into a typed array; an empty selection gives an empty
        // array.
        List<RatioData> ratioData = getMainApplication().getSelection().getRatioDataListSelection().getSelected();
        RatioData[] ratioArray = new RatioData[ratioData.size()];
        ratioData.toArray(ratioArray);
        return ratioArray;
    }

    @Override
    protected ExpressionDataKind getDataKind(Experiment experiment) {
        // Example: a multiplexed or cross-RLF experiment gives PROBE_RATIO, while a plain
        // experiment or no experiment gives RECORD_RATIO.
        if (experiment == null) {
            return ExpressionDataKind.RECORD_RATIO;
        } else if (experiment.isMultiplexed() || experiment.isCrossRLF()) {
            return ExpressionDataKind.PROBE_RATIO;
        } else {
            return ExpressionDataKind.RECORD_RATIO;
        }
    }

    @Override
    protected int getTupleDataIndex() {
        // Replaces the base default of 0, so the wizard factory receives 1 for ratio exports.
        return 1;
    }
}
