/*
 * Export action for combined data that turns itself on while the combined-data list has a
 * selection, gives the base export action that selection as an array, and picks a record-level or
 * probe-level combined kind from the experiment. The protected constructor lets subclasses reuse
 * the selection listener under their own ID and name.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.Application;

import java.util.List;

public class ExportCombinedDataAction extends ExportAction {
    public static final String ACTION_ID = "actions.exportCombinedData";

    public ExportCombinedDataAction(Application application) {
        this(application, ACTION_ID, "Export");
    }

    protected ExportCombinedDataAction(final Application application, String actionId, String actionName) {
        super(application, actionId, actionName);

        AppListSelectionModel<CombinedData> combinedDataListSelection = application.getSelection().getCombinedDataListSelection();
        combinedDataListSelection.addSelectionListener((newSelection, totalCount) -> {
            boolean enabled = !newSelection.isEmpty();
            // This is rechecked on each selection change, and an action disabled in properties
            // stays off even with items selected.
            setEnabled(!PropertiesUtil.isActionDisabled(getName()) && enabled);
        });
    }

    @Override
    protected CombinedData[] getSelectedData() {
        List<CombinedData> combinedData = getMainApplication().getSelection().getCombinedDataListSelection().getSelected();
        CombinedData[] combinedArray = new CombinedData[combinedData.size()];
        combinedData.toArray(combinedArray);
        return combinedArray;
    }

    @Override
    protected ExpressionDataKind getDataKind(Experiment experiment) {
        // A null experiment falls back to record level, while cross-RLF or multiplexed experiments
        // export probe level.
        if (null == experiment)
            return ExpressionDataKind.RECORD_COMBINED;
        if (experiment.isCrossRLF() || experiment.isMultiplexed())
            return ExpressionDataKind.PROBE_COMBINED;
        return ExpressionDataKind.RECORD_COMBINED;
    }
}
