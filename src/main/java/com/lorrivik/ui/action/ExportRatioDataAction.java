/*
 * Export action for ratio data, built like the normalized and combined exports: it is enabled
 * while the ratio list has a selection, exports that selection as an array, and chooses a record
 * or probe ratio kind from the experiment. It also fixes the tuple data index at 1.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.Application;

import java.util.List;

public class ExportRatioDataAction extends ExportAction {

    public static final String ACTION_ID = "actions.exportRatioData";

    public ExportRatioDataAction(Application application) {
        this(application, ACTION_ID, "Export");
    }

    protected ExportRatioDataAction(final Application application, String actionId, String actionName) {
        super(application, actionId, actionName);

        AppListSelectionModel<RatioData> ratioDataListSelection = application.getSelection().getRatioDataListSelection();
        ratioDataListSelection.addSelectionListener((newSelection, totalCount) -> {
            boolean enabled = !newSelection.isEmpty();
            // Properties can keep the action disabled no matter how many ratio items are selected.
            setEnabled(!PropertiesUtil.isActionDisabled(getName()) && enabled);
        });
    }

    @Override
    protected RatioData[] getSelectedData() {
        List<RatioData> ratioData = getMainApplication().getSelection().getRatioDataListSelection().getSelected();
        RatioData[] ratioArray = new RatioData[ratioData.size()];
        ratioData.toArray(ratioArray);
        return ratioArray;
    }

    @Override
    protected ExpressionDataKind getDataKind(Experiment experiment) {
        // A null experiment is treated like a plain one and exports record-level ratios.
        if (null == experiment)
            return ExpressionDataKind.RECORD_RATIO;
        if (experiment.isMultiplexed() || experiment.isCrossRLF())
            return ExpressionDataKind.PROBE_RATIO;
        return ExpressionDataKind.RECORD_RATIO;
    }

    @Override
    protected int getTupleDataIndex() {
        return 1;
    }
}
