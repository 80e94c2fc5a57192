/*
 * Export action for lanes that turns itself on when LaneUtil.isSameCodeset accepts the lane
 * selection. Before handing the selected lanes to the base export action, it verifies their
 * codeset and has the expression data service preload codeset data. The data kind depends on
 * whether an experiment exists and on its type.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.expression.ExpressionDataService;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.Application;

import java.util.List;

public class ExportLanesAction extends ExportAction {

    public static final String ACTION_ID = "actions.exportLanes";

    public ExportLanesAction(final Application application) {
        this(application, ACTION_ID, "Export");
        putValue("ShortName", "Export");
    }

    protected ExportLanesAction(final Application application, String actionId, String actionName) {
        super(application, actionId, actionName);

        AppListSelectionModel<Lane> lanesDetailsSelection = application.getSelection().getLanesListSelection();
        lanesDetailsSelection.addSelectionListener((newSelection, totalCount) -> {
            // Enablement comes from LaneUtil.isSameCodeset rather than from an emptiness check as
            // in the other export actions.
            boolean enabled = LaneUtil.isSameCodeset(newSelection);
            setEnabled(!PropertiesUtil.isActionDisabled(getName()) && enabled);
        });
    }

    @Override
    protected Lane[] getSelectedData() {
        Application application = getMainApplication();
        ExpressionDataService service = application.getServiceFactory().createExpressionDataService();
        List<Lane> selectedLanes = application.getSelection().getLanesListSelection().getSelected();
        Lane[] lanesArray = new Lane[selectedLanes.size()];
        selectedLanes.toArray(lanesArray);
        // Verification runs before preloading, and the same array that was preloaded is returned
        // to the caller.
        LaneUtil.verifyCodeset(lanesArray);
        service.preloadCodesetData(lanesArray);
        return lanesArray;
    }

    @Override
    protected ExpressionDataKind getDataKind(Experiment experiment) {
        // Without an experiment the export uses raw lanes, not record lanes.
        if (null == experiment)
            return ExpressionDataKind.RAW_LANES;
        if (experiment.isMultiplexed() || experiment.isCrossRLF())
            return ExpressionDataKind.PROBE_LANES;
        return ExpressionDataKind.RECORD_LANES;
    }

}
