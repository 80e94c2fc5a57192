/*
 * Opens a wizard to edit one experiment, taken from either the experiments list or the experiment
 * tree, and then reloads the data model. Two listeners keep the enabled state in step. A list
 * change enables the action when the tree holds an Experiment or exactly one row is selected. A
 * tree change enables it only for an Experiment node. execute prefers a single list row, falls
 * back to the tree, and picks the merged or plain wizard from the experiment itself.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.experimentDesign.ExperimentWizard;
import com.lorrivik.ui.experimentDesign.merged.MergedExperimentWizard;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * The edit experiment action displays a wizard to let user change an existing experiment
 */
public class EditExperimentAction extends AppAction {
    /**
     * Public unique identifier of the action
     */
    public static final String ACTION_ID = "actions.editExperiment";
    private static final String ACTION_NAME = "Edit Experiment";

    /**
     * Creates a new EditExperimentAction
     */
    public EditExperimentAction(final Application application) {
	super(ACTION_NAME);
	putValue(SHORT_DESCRIPTION, ACTION_NAME);
	putValue("ShortName", "Edit");
	application.getActionMap().put(ACTION_ID, this);

	final AppListSelectionModel<Experiment> listSelection = application.getSelection().getExperimentsListSelection();
	final AppSingleSelectionModel<Entity> treeSelection = application.getSelection().getExperimentTreeSelection();
	listSelection.addSelectionListener(new AppListSelectionModel.Listener<Experiment>() {
	    @Override
	    public void selectionChanged(List<Experiment> newSelection, int totalCount) {
		// Example: with a Study selected in the tree and two rows selected in the list, neither
		// test passes and the action is disabled.
		boolean enabled = (treeSelection.getSelected() instanceof Experiment);
		if (!enabled) {
		    enabled = newSelection.size() == 1;
		}
		setEnabled(enabled);
	    }
	});
	treeSelection.addSelectionListener(new AppSingleSelectionModel.Listener<Entity>() {
	    @Override
	    public void selectionChanged(Entity newSelection) {
		// A tree change ignores the list, so a single selected row does not keep the action
		// enabled once the tree moves off an experiment.
		setEnabled((newSelection instanceof Experiment));
	    }
	});
	// Disabled only after both listeners are attached, and it stays so until the first selection
	// event arrives.
	setEnabled(false);
    }

    @Override
    protected void execute(ActionEvent e) {
	final Application application = getMainApplication();

	AppListSelectionModel<Experiment> listSelection = application.getSelection().getExperimentsListSelection();
	AppSingleSelectionModel<Entity> treeSelection = application.getSelection().getExperimentTreeSelection();
	final Experiment experiment;
	// A single selected list row is edited; otherwise (no row or several) the tree selection is
	// used, as when enabling, and is cast without a check, so it must be an Experiment then.
	if (listSelection.getSelected().size() != 1) {
	    experiment = ExperimentData.getRawExperiment((Experiment) treeSelection.getSelected());
	} else {
	    experiment = listSelection.getSelected().get(0);
	}

	ExperimentWizard wizard;
	// Merged experiments get the merged wizard; both wizards receive the same false argument.
	if (experiment.isMerged()) {
	    wizard = new MergedExperimentWizard(application, experiment, false);
	} else {
	    wizard = new ExperimentWizard(application, experiment, false);
	}
	boolean executed = wizard.execute();
	// After a completed wizard, the reload callback expands and reselects the edited experiment in
	// the tree; a cancelled wizard still triggers a plain reload.
	if (executed) {
	    application.getDataModel().scheduleReload(new Runnable() {
		@Override
		public void run() {
		    application.getMainView().expandExperimentNode(experiment);
		    application.getSelection().getExperimentTreeSelection().forceSelection(experiment);
		}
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
