/*
 * Deletes selected studies that hold no experiments, after confirmation. The selection comes from
 * the experiment tree or the studies list, whichever changed last. Both listeners set a shared
 * flag before they recompute the enabled state. Execution stops with a message if any selected
 * study still holds experiments. Otherwise it confirms, deletes, schedules a reload, and enables
 * the create-experiment actions only if any studies remain.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.services.util.PropertiesUtil;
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

public class DeleteStudyAction extends AppAction {
	
	public static final String ACTION_ID = "actions.deleteStudy";
	private static final String ACTION_NAME = "Delete Study";
	// True when the experiment tree, rather than the studies list, was changed last
	private boolean treeSelectionChanged;
	
	public DeleteStudyAction(Application application) {
		super(ACTION_NAME);
		putValue(SHORT_DESCRIPTION, ACTION_NAME);
		putValue("ShortName", "Delete");
		
		ActionMap actionMap = application.getActionMap();
		actionMap.put(ACTION_ID, this);
		
		AppSelection selection = application.getSelection();
		
		AppListSelectionModel<Study> studiesListSelection = selection.getStudiesListSelection();
		AppSingleSelectionModel<Entity> experimentTreeSelection = selection.getExperimentTreeSelection();
		
		// The flag is set before recomputing, so getSelectedStudies reads the tree for this event.
		experimentTreeSelection.addSelectionListener(newSelection -> {
			treeSelectionChanged = true;
			setupEnableState();
		});
		
		studiesListSelection.addSelectionListener((List<Study> newSelection, int totalCount) -> {
			treeSelectionChanged = false;
			setupEnableState();
		});
		
		setEnabled(false);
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
	
	@Override
	protected void execute(ActionEvent e) {
		Application application = getMainApplication();		
		List<Study> selectedStudies = getSelectedStudies();
		Window parentWindow = getParentWindow(e, application);
		
		List<Study> nonEmptyStudies = new ArrayList<>();
		for (Study study : selectedStudies) {
			// A study counts as non-empty when its experiments collection has at least one entry.
			if (!study.getExperiments().isEmpty()) {
				nonEmptyStudies.add(study);
			}
		}
		// One non-empty study blocks the whole deletion, even when the others are empty; the
		// message lists only the blocking studies.
		if (nonEmptyStudies.size() > 0) {
			String text = "<html>Cannot delete non-empty study(ies). Delete all experiments before.<br>Click \"Details\" button to see the list of studies with experiments ...";
			DialogUtil.showMessage(
					parentWindow,
					ACTION_NAME, 
					text, 
					nonEmptyStudies.toArray(new Study[nonEmptyStudies.size()]), 
					AppIconTheme.loadIcon(Icons.ACTION_DELETE_STUDY_LARGE), false);
			return;
		}
		
		
		// The Study objects themselves, not their names, are passed as details to the confirmation
		// dialog.
		Study[] studiesArray = new Study[selectedStudies.size()];
		selectedStudies.toArray(studiesArray);
		String text = "<html>Are you sure you want to delete study(ies)? <br>Click \"Details\" button to see the list of studies to be deleted ...";
		boolean result = DialogUtil.showConfirmation(
				parentWindow,
				ACTION_NAME, 
				text, 
				studiesArray, 
				AppIconTheme.loadIcon(Icons.ACTION_DELETE_STUDY_LARGE));
		
		if (result) {
			ExperimentDataService experimentDataService = application.getServiceFactory().createExperimentDataService();
			experimentDataService.deleteStudy(studiesArray);

			ActionMap actionMap = application.getActionMap();
			// Both actions are fetched by string key from the shared action map.
			Action createExperimentAction = actionMap.get("actions.createNewExperiment");
			Action createMergedExperimentAction = actionMap.get("actions.createNewMergedExperiment");
			
			application.getDataModel().scheduleReload(() -> application.setStatusMessage("Study(ies) deleted"));
			
			// Studies are loaded again after the deletion; if none remain, both create-experiment
			// actions are disabled, otherwise both are enabled.
			List<Study> studies = experimentDataService.loadStudies();
			boolean createExperimentActionEnabled = !studies.isEmpty();
			
			createExperimentAction.setEnabled(createExperimentActionEnabled);
			createMergedExperimentAction.setEnabled(createExperimentActionEnabled);
		}
	}
	
	private List<Study> getSelectedStudies() {
		Application application = getMainApplication();
		AppSelection selection = application.getSelection();
		
		// Example: after a click on a study in the tree the flag is true and the result is that
		// one study; if the tree node is an experiment instead, the result is empty and the action
		// disables.
		if (treeSelectionChanged) {
			AppSingleSelectionModel<Entity> experimentTreeSelection = selection.getExperimentTreeSelection();
			Entity treeSelection = experimentTreeSelection.getSelected();
			return treeSelection instanceof Study ? Collections.singletonList((Study) treeSelection) : Collections.emptyList();
		}
		return selection.getStudiesListSelection().getSelected();
	}
	
	private void setupEnableState() {
		// Enabled when the current source gives at least one study and the action name is not
		// marked disabled.
		setEnabled(!PropertiesUtil.isActionDisabled(getName()) && !getSelectedStudies().isEmpty());
	}
	
}
