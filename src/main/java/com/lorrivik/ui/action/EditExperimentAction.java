/*
 * Opens the experiment wizard to edit one experiment, using the merged variant for merged
 * experiments. Two listeners enable the action when the tree holds an experiment or exactly one
 * list row is selected. A reload is always scheduled once the wizard ends. On success the reload
 * also expands the experiment's node and reselects it in the tree.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.experimentDesign.merged.MergedExperimentWizard;
import com.lorrivik.ui.experimentDesign.regular.ExperimentWizard;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.ActionMap;

public class EditExperimentAction extends AppAction {
	
	public static final String ACTION_ID = "actions.editExperiment";
	private static final String ACTION_NAME = "Edit Experiment";

	public EditExperimentAction(final Application application) {
		super(ACTION_NAME);
		putValue(SHORT_DESCRIPTION, ACTION_NAME);
		putValue("ShortName", "Edit");
		ActionMap actionMap = application.getActionMap();
		actionMap.put(ACTION_ID, this);

		AppListSelectionModel<Experiment> listSelection = application.getSelection().getExperimentsListSelection();
		AppSingleSelectionModel<Entity> treeSelection = application.getSelection().getExperimentTreeSelection();
		
		// A tree experiment enables the action regardless of the list; otherwise exactly one row
		// is needed, so two or more rows disable it.
		listSelection.addSelectionListener((List<Experiment> newSelection, int totalCount) -> {
			boolean enabled = treeSelection.getSelected() instanceof Experiment;
			
			if (!enabled) {
				enabled = newSelection.size() == 1;
			}
			
			setEnabled(!PropertiesUtil.isActionDisabled(getName()) && enabled);
		});
		
		// Tree changes look only at the tree value, so a single list row does not keep the action
		// enabled here.
		treeSelection.addSelectionListener(newSelection -> setEnabled(!PropertiesUtil.isActionDisabled(getName()) && (newSelection instanceof Experiment)));
		
		setEnabled(false);
	}
	
	@Override
	protected void execute(ActionEvent e) {
		Application application = getMainApplication();
		AppListSelectionModel<Experiment> listSelection = application.getSelection().getExperimentsListSelection();
		AppSingleSelectionModel<Entity> treeSelection = application.getSelection().getExperimentTreeSelection();

		Experiment experiment;
		
		// A single selected list row is edited; otherwise (no row or several) the tree experiment,
		// as when enabling.
		if (listSelection.getSelected().size() != 1) {
			experiment = ExperimentData.getRawExperiment((Experiment) treeSelection.getSelected());
		} else {
			experiment = listSelection.getSelected().get(0);
		}
		
		ExperimentWizard wizard;
		// ExperimentUtil.isMerged picks the wizard type; both constructors get the same false
		// flag.
		if (ExperimentUtil.isMerged(experiment)) {
			wizard = new MergedExperimentWizard(application, experiment, false);
		} else {
			wizard = new ExperimentWizard(application, experiment, false);
		}

		// A true result from the wizard adds the expand and reselect steps to the reload; false
		// only reloads.
		if (wizard.execute()) {
			// These steps are passed as the reload callback rather than run at once.
			application.getDataModel().scheduleReload(() -> {
				application.getMainView().expandExperimentNode(experiment);
				application.getSelection().getExperimentTreeSelection().forceSelection(experiment);
			});
		} else {
			application.getDataModel().scheduleReload();
		}
	}
	
	@Override
	public String getActionId() {
		return ACTION_ID;
	}
	
	@Override
	public Icons getSmallIcon() {
		return Icons.ACTION_EDIT_EXPERIMENT_SMALL;
	}
	
	@Override
	public Icons getLargeIcon() {
		return Icons.ACTION_EDIT_EXPERIMENT_LARGE;
	}
	
}
