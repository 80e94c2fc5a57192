/*
 * Deletes the studies chosen in either the experiment tree or the studies list, and refuses when
 * any of them still holds experiments. Both selection listeners record in treeSelectionChanged
 * which source changed last, then recompute the enabled state. getSelectedStudies reads the same
 * flag, so enablement and execute act on the same source. After a confirmed delete through the
 * ExperimentDataService, the action schedules a reload and enables or disables the
 * create-experiment and create-merged-experiment actions, depending on whether any study remains.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSelection;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogUtil;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;

/**
 * Delete Study action
 */
public class DeleteStudyAction extends AppAction {
    /**
     * Public unique identifier of the action
     */
    public static final String ACTION_ID = "actions.deleteStudy";
    private static final String ACTION_NAME = "Delete Study";

    /**
     * True when the experiment tree changed more recently than the studies list, and it picks the
     * selection that getSelectedStudies reads. It starts false, so the list is used until the tree
     * first changes.
     */
    private boolean treeSelectionChanged;

    /**
     * Creates a new DeleteStudyAction
     */
    public DeleteStudyAction(final Application application) {
	super(ACTION_NAME);
	putValue(SHORT_DESCRIPTION, ACTION_NAME);
	putValue("ShortName", "Delete");
	application.getActionMap().put(ACTION_ID, this);
	setEnabled(false);

	AppSelection selection = application.getSelection();
	AppListSelectionModel<Study> studiesListSelection = selection.getStudiesListSelection();
	AppSingleSelectionModel<Entity> experimentTreeSelection = selection.getExperimentTreeSelection();
	experimentTreeSelection.addSelectionListener(new AppSingleSelectionModel.Listener<Entity>() {
	    @Override
	    public void selectionChanged(Entity newSelection) {
		// Set before setupEnableState so that the recomputed state reflects the tree selection.
		treeSelectionChanged = true;
		setupEnableState();
	    }
	});
	studiesListSelection.addSelectionListener(new AppListSelectionModel.Listener<Study>() {
	    @Override
	    public void selectionChanged(List<Study> newSelection, int totalCount) {
		treeSelectionChanged = false;
		setupEnableState();
	    }
	});
    }

    @Override
    public String getActionId() {
	return ACTION_ID;
    }

    @Override
    public Icons getSmallIcon() {
	return Icons.ACTION_DELETE_STUDY_SMALL;
    }

    @Override
    public Icons getLargeIcon() {
	return Icons.ACTION_DELETE_STUDY_LARGE;
    }

    /**
     * Executes the action
     * @param e action event
     */
    @Override
    protected void execute(final ActionEvent e) {
	final Application application = getMainApplication();
	List<Study> selectedStudies = getSelectedStudies();
	//check if selected studies contain experiments
	Window parentWindow = getParentWindow(e, application);
	List<Study> nonEmptyStudies = new ArrayList<Study>();
	// Collects every selected study that still has experiments; one such study is enough to cancel
	// the whole delete.
	for (Study study : selectedStudies) {
	    if (!study.getExperiments().isEmpty()) {
		nonEmptyStudies.add(study);
	    }
	}
	//notify user and stop the action
	if (nonEmptyStudies.size() > 0) {
	    final String text = "<html>Cannot delete non-empty study(ies). Delete all experiments before.<br>Click \"Details\" button to see the list of studies with experiments ...";

	    // The message lists only the blocking studies rather than the full selection, and execute
	    // returns without asking for confirmation.
	    DialogUtil.showMessage(parentWindow, ACTION_NAME, text, nonEmptyStudies.toArray(new Study[nonEmptyStudies.size()]), AppIconTheme.loadIcon(Icons.ACTION_DELETE_STUDY_LARGE),
		    false);
	    return;
	}
	//show confirmation
	Study[] studiesArray = new Study[selectedStudies.size()];
	// The same array is shown in the confirmation and passed to deleteStudy, so the user confirms
	// exactly what gets deleted.
	selectedStudies.toArray(studiesArray);

	final String text = "<html>Are you sure you want to delete study(ies)? <br>Click \"Details\" button to see the list of studies to be deleted ...";
	boolean result = DialogUtil.showConfirmation(parentWindow, ACTION_NAME, text, studiesArray, AppIconTheme.loadIcon(Icons.ACTION_DELETE_STUDY_LARGE));
	//delete study(ies)
	if (result) {
	    ExperimentDataService experimentDataService = application.getServiceFactory().createExperimentDataService();
	    experimentDataService.deleteStudy(studiesArray);

	    ActionMap actionMap = application.getActionMap();
	    // The create actions are looked up by id in the shared action map, because this action
	    // holds no direct reference to them.
	    final Action createExperimentAction = actionMap.get("actions.createNewExperiment");
	    final Action createMergedExperimentAction = actionMap.get("actions.createNewMergedExperiment");
	    application.getDataModel().scheduleReload(new Runnable() {
		@Override
		public void run() {
		    application.setStatusMessage("Study(ies) deleted");
		}
	    });

	    // Studies are reloaded right after the delete. For example, after the last two studies are
	    // deleted the list is empty and both create actions become disabled.
	    List<Study> studies = experimentDataService.loadStudies();
	    boolean createExperimentActionEnabled = !studies.isEmpty();
	    createExperimentAction.setEnabled(createExperimentActionEnabled);
	    createMergedExperimentAction.setEnabled(createExperimentActionEnabled);
	}
    }

    private List<Study> getSelectedStudies() {
	Application application = getMainApplication();
	AppSelection selection = application.getSelection();
	if (treeSelectionChanged) {
	    AppSingleSelectionModel<Entity> experimentTreeSelection = selection.getExperimentTreeSelection();
	    Entity treeSelection = experimentTreeSelection.getSelected();
	    // A tree node that is not a Study, such as an experiment, yields an empty list and so
	    // disables the action.
	    return (treeSelection instanceof Study) ? Collections.singletonList((Study) treeSelection) : Collections.<Study> emptyList();
	} else {
	    return selection.getStudiesListSelection().getSelected();
	}
    }

    private void setupEnableState() {
	// Enabled whenever the active source yields at least one study.
	setEnabled(!getSelectedStudies().isEmpty());
    }
}
