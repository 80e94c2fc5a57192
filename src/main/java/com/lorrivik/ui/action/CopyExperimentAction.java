/*
 * Copies an existing experiment through the experiment wizard. Its enabled state follows two
 * selection models, the experiments list and the experiment tree. execute picks the source
 * experiment from the same two models, preferring a single list row and otherwise using the tree's
 * experiment. The wizard type depends on whether the experiment is merged, and afterwards a data
 * reload re-selects the resulting experiment in the tree.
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

public class CopyExperimentAction extends AppAction {
	
	/** The Constant ACTION_ID. */
	public static final String	ACTION_ID			= "actions.copyExperiment";
	
	private static final String	ACTION_NAME			= "Copy Experiment";
	
	public CopyExperimentAction(final Application application) {
		super(ACTION_NAME);
		putValue(SHORT_DESCRIPTION, ACTION_NAME);
		putValue("ShortName", "Copy");
		application.getActionMap().put(ACTION_ID, this);
		AppListSelectionModel<Experiment> experimentsListSelection = application.getSelection().getExperimentsListSelection();
		final AppSingleSelectionModel<Entity> experimentTreeSelection = application.getSelection().getExperimentTreeSelection();
		// On list changes the action is enabled when the tree currently holds an Experiment, or
		// else when exactly one list row is selected; two rows with a Study selected in the tree
		// give a disabled action.
		experimentsListSelection.addSelectionListener((newSelection, totalCount) -> {
			boolean enabled = experimentTreeSelection.getSelected() instanceof Experiment;
			if(!enabled){
				enabled = newSelection.size() == 1;	
			}
			setEnabled(!PropertiesUtil.isActionDisabled(getName()) && enabled);
		});
		// Tree changes look only at the tree: a Study or an empty selection disables the action
		// even while one list row is selected.
		experimentTreeSelection.addSelectionListener(newSelection -> setEnabled(
				!PropertiesUtil.isActionDisabled(getName()) && newSelection instanceof Experiment));
		// Starts disabled until the first selection event arrives.
		setEnabled(false);
	}
	
	@Override
	protected void execute(ActionEvent e) {
		Application application = getMainApplication();
		AppListSelectionModel<Experiment> listSelection = application.getSelection().getExperimentsListSelection();
		AppSingleSelectionModel<Entity> treeSelection = application.getSelection().getExperimentTreeSelection();
		final Experiment experiment;
		// A single selected list row is copied; otherwise (no row or several) the experiment
		// selected in the tree wins, as when enabling.
		if(listSelection.getSelected().size() != 1){
			experiment = ExperimentData.getRawExperiment((Experiment) treeSelection.getSelected());
		}else{
			experiment = listSelection.getSelected().get(0);
		}
		ExperimentWizard wizard;
		if(ExperimentUtil.isMerged(experiment)){
			// The third wizard argument is true here, whereas the create actions pass false for
			// new experiments.
			wizard = new MergedExperimentWizard(application, experiment, true);	
		}else{
			wizard = new ExperimentWizard(application, experiment, true);
		}
		wizard.execute();
		// The reload is scheduled whatever wizard.execute() returned, and its callback selects in
		// the tree the experiment the wizard holds.
		application.getDataModel().scheduleReload(() -> application.getSelection().getExperimentTreeSelection().forceSelection(wizard.getExperiment()));
	}
	
	/* (non-Javadoc)
	 * @see com.jidesoft.app.action.AbstractAction#getActionId()
	 */
	@Override
	public String getActionId() {
		return ACTION_ID;
	}
	
	/* (non-Javadoc)
	 * @see com.lorrivik.ui.action.AppAction#getSmallIcon()
	 */
	@Override
	public Icons getSmallIcon() {
		return Icons.ACTION_COPY_EXPERIMENT_SMALL;
	}
	
	/* (non-Javadoc)
	 * @see com.lorrivik.ui.action.AppAction#getLargeIcon()
	 */
	@Override
	public Icons getLargeIcon() {
		return Icons.ACTION_COPY_EXPERIMENT_LARGE;
	}

}
