/*
 * Deletes the chosen experiments, plus any merged experiments found for them, after the user
 * confirms. Two listeners, one on the experiments list and one on the experiment tree, set the
 * enabled state from the current selection and the disabled-action setting. Execution uses the
 * list selection when it is non-empty and the tree's experiment otherwise. A first dialog confirms
 * the chosen experiments and a second lists the associated merged experiments. Deletion and a data
 * model reload happen only when both confirmations hold.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSelection;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ActionMap;

public class DeleteExperimentAction extends AppAction {
	
	public static final String ACTION_ID = "actions.deleteExperiment";
	private static final String ACTION_NAME = "Delete Experiment";
	
	public DeleteExperimentAction(Application application) {
		super(ACTION_NAME);
		putValue(SHORT_DESCRIPTION, ACTION_NAME);
		putValue("ShortName", "Delete");
		ActionMap actionMap = application.getActionMap();
		actionMap.put(ACTION_ID, this);
		
		final AppListSelectionModel<Experiment> experimentsListSelection = application.getSelection().getExperimentsListSelection();
		final AppSingleSelectionModel<Entity> experimentTreeSelection = application.getSelection().getExperimentTreeSelection();
		
		// A tree experiment keeps the action enabled whatever the list holds; otherwise any
		// non-empty list selection enables it.
		experimentsListSelection.addSelectionListener((List<Experiment> newSelection, int totalCount) -> {
			boolean enabled = experimentTreeSelection.getSelected() instanceof Experiment;
			
			if (!enabled) {
				enabled = !newSelection.isEmpty();
			}
			setEnabled(!PropertiesUtil.isActionDisabled(getName()) && enabled);
		});
		
		// Only the tree's new value counts here, so list rows alone do not keep the action enabled
		// after a tree change.
		experimentTreeSelection.addSelectionListener(newSelection -> {
			setEnabled(!PropertiesUtil.isActionDisabled(getName()) && (newSelection instanceof Experiment));
		});
		
		
		setEnabled(false);
	}
	
	@Override
	public String getActionId() {
		return ACTION_ID;
	}
	
	@Override
	public Icons getSmallIcon() {
		return Icons.ACTION_DELETE_EXPERIMENT_SMALL;
	}
	
	@Override
	public Icons getLargeIcon() {
		return Icons.ACTION_DELETE_EXPERIMENT_LARGE;
	}
	
	@Override
	protected void execute(ActionEvent e) {
		Application application = getMainApplication();
		AppSelection selection = application.getSelection();
		AppListSelectionModel<Experiment> experimentsListSelection = selection.getExperimentsListSelection();
		AppSingleSelectionModel<Entity> experimentTreeSelection = selection.getExperimentTreeSelection();
		
		// Example: with no list rows selected and the tree on experiment A, the list holds only
		// the raw experiment behind A; with rows B and C selected, B and C are used and the tree
		// is ignored.
		List<Experiment> experiments = experimentsListSelection.getSelected().isEmpty() ? Collections.singletonList(ExperimentData.getRawExperiment((Experiment) experimentTreeSelection.getSelected())) : experimentsListSelection.getSelected();
		String[] names = new String[experiments.size()];
		for (int i = 0; i < experiments.size(); ++i) {
            names[i] = experiments.get(i).getName();
        }
		
		String text = "<html>Are you sure you want to delete Experiment? <br>Click \"Details\" button to see the list of experiments to be deleted ...";
		Window parentWindow = getParentWindow(e, application);
		boolean result = DialogUtil.showConfirmation(
				parentWindow,
				ACTION_NAME, 
				text,
				names, 
				AppIconTheme.loadIcon(Icons.ACTION_DELETE_EXPERIMENT_LARGE));
		
		// Merged experiments are looked up even when the first dialog was declined; contains()
		// stops a merged experiment shared by two chosen ones from being listed twice.
		ExperimentDataService experimentDataService = ServiceFactory.getInstance().createExperimentDataService();
		List<Experiment> experimentsToDelete = new ArrayList<>();
		for(Experiment experiment : experiments) {
			List<Experiment> mergedExperiments = experimentDataService.findMergedExperiments(experiment);			
			for (Experiment mergedExperiment : mergedExperiments) {
				if (!experimentsToDelete.contains(mergedExperiment)) {
					experimentsToDelete.add(mergedExperiment);
				}
			}
		}
		names = new String[experimentsToDelete.size()];
		for(int i = 0; i < experimentsToDelete.size(); ++i) {
            names[i] = experimentsToDelete.get(i).getName();
        }
        
        // The second dialog appears only when merged experiments exist, and the && skips it once
        // the first dialog was declined.
        if (names.length > 0) {
        	text = "MultiRLF Merge experiments associated with this experiment\nwill also be deleted. Continue?";
			result = result && DialogUtil.showConfirmation(
					parentWindow,
					ACTION_NAME, 
					text,
					names, 
					AppIconTheme.loadIcon(Icons.ACTION_DELETE_EXPERIMENT_LARGE));
        }
		
		// Chosen experiments are appended after the merged ones, skipping any already present, so
		// the final list has no duplicates.
		for (Experiment experiment : experiments) {
			if (!experimentsToDelete.contains(experiment)) {
				experimentsToDelete.add(experiment);
			}
		}
		
		if (result) {
	        // An empty list goes in the first argument and the experiments in the second.
	        experimentDataService.deleteExperiments(new ArrayList<>(), experimentsToDelete);
	        application.getDataModel().scheduleReload(() -> application.setStatusMessage("Experiment(s) deleted"));
		}
	}
	
}
