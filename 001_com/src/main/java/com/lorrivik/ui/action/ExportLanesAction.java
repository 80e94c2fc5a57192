/*
 * Export action for the selected lanes, enabled when LaneUtil.isSameCodeset accepts the lanes list
 * selection. Before the wizard opens, getSelectedData checks the lanes with LaneUtil.verifyCodeset
 * and preloads their codeset data through the ExpressionDataService. The data kind separates raw
 * lanes, used when no experiment is selected, from probe-level and record-level lanes.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.expression.ExpressionDataService;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.Application;

import java.util.List;

/**
 * Opens export wizard dialog to export the selected lanes
 */
public class ExportLanesAction extends ExportAction {
    /**
     * Public unique identifier of the action
     */
    public static final String ACTION_ID = "actions.exportLanes";

    public ExportLanesAction(final Application application) {
	this(application, ACTION_ID, "Export");
	putValue("ShortName", "Export");
    }

    /**
     * This constructor should only be used by subclasses.
     */
    protected ExportLanesAction(final Application application, String actionId, String actionName) {
	super(application, actionId, actionName);

	final AppListSelectionModel<Lane> lanesDetailsSelection = application.getSelection().getLanesListSelection();
	lanesDetailsSelection.addSelectionListener(new AppListSelectionModel.Listener<Lane>() {
	    @Override
	    public void selectionChanged(List<Lane> newSelection, int totalCount) {
		// Enablement rests only on LaneUtil.isSameCodeset for the new selection, not on its size.
		boolean enabled = LaneUtil.isSameCodeset(newSelection);
		setEnabled(enabled);
	    }
	});
    }

    @Override
    protected Lane[] getSelectedData() {
	final Application application = getMainApplication();
	ExpressionDataService service = application.getServiceFactory().createExpressionDataService();
	List<Lane> selectedLanes = application.getSelection().getLanesListSelection().getSelected();
	Lane[] lanesArray = new Lane[selectedLanes.size()];
	selectedLanes.toArray(lanesArray);
	// Verification runs before preloading; if it throws, execute never reaches the wizard.
	LaneUtil.verifyCodeset(lanesArray);
	service.preloadCodesetData(lanesArray);
	return lanesArray;
    }

    @Override
    protected ExpressionDataKind getDataKind(Experiment experiment) {
	// Example: with no experiment selected, lanes export as RAW_LANES; a multiplexed or cross-RLF
	// experiment gives PROBE_LANES, and any other experiment gives RECORD_LANES.
	if (experiment == null) {
	    return ExpressionDataKind.RAW_LANES;
	} else if (experiment.isMultiplexed() || experiment.isCrossRLF()) {
	    return ExpressionDataKind.PROBE_LANES;
	} else {
	    return ExpressionDataKind.RECORD_LANES;
	}
    }
}
