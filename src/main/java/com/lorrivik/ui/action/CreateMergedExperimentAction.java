/*
 * Lets the user choose between a regular experiment and a merged ("MultiRLF") experiment in a
 * selection dialog. It then follows the same path as CreateExperimentAction: it takes the study
 * from the tree selection, generates a name, runs the matching wizard and reloads the data model.
 * Like that action, it is enabled at construction only when at least one study exists, and
 * CreateStudyAction re-evaluates it after a study is created.
 */
package com.lorrivik.ui.action;

import com.jidesoft.dialog.StandardDialog;
import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.SelectExperimentToCreateDialog;
import com.lorrivik.ui.experimentDesign.merged.MergedExperimentWizard;
import com.lorrivik.ui.experimentDesign.regular.ExperimentWizard;

import java.awt.event.ActionEvent;
import java.util.List;

public class CreateMergedExperimentAction extends AppAction {

	/** The Constant ACTION_ID. */
	public static final String	ACTION_ID			= "actions.createNewMergedExperiment";

	/** The Constant ACTION_NAME. */
	public static final String	ACTION_NAME			= "New MultiRLF Experiment";


	/**
	 * Instantiates a new creates a merged experiment action.
	 *
	 * @param application
	 *            the application
	 */
	public CreateMergedExperimentAction(final Application application) {
		super(ACTION_NAME);
		putValue(SHORT_DESCRIPTION, ACTION_NAME);
		putValue("ShortName", "New MultiRLF");
		application.getActionMap().put(ACTION_ID, this);
		ServiceFactory serviceFactory = application.getServiceFactory();
		// Studies are loaded once here, and this class does not recompute the enabled flag
		// afterwards.
		List<Study> studies = serviceFactory.createExperimentDataService().loadStudies();
		boolean enabled = !studies.isEmpty();
		setEnabled(!PropertiesUtil.isActionDisabled(getName()) && enabled);
	}

	@Override
	protected void execute(ActionEvent e) {
		SelectExperimentToCreateDialog dialog = new SelectExperimentToCreateDialog(getMainApplication().getFrame(), getMainApplication());
		dialog.setVisible(true);
		// Nothing happens unless the dialog is affirmed.
		if(dialog.getDialogResult() == StandardDialog.RESULT_AFFIRMED){
			// A selection value of 1 means a regular experiment; any other value produces a merged
			// one.
			boolean isRegularExperiment = dialog.getSelectedExperiment() == 1;
			Application application = getMainApplication();
			AppSingleSelectionModel<Entity> treeSelection = application.getSelection().getExperimentTreeSelection();
			Entity selected = treeSelection.getSelected();
			Study study = null;
			// The study lookup matches CreateExperimentAction: the selected Study, the study of a
			// selected Experiment, or null.
			if(selected instanceof Study){
				study = ((Study)selected);
			}else if(selected instanceof Experiment){
				study = ((Experiment)selected).getStudy();
			}
			ExperimentDataService experimentDataService = application.getServiceFactory().createExperimentDataService();
			List<Experiment> experiments = experimentDataService.loadExperiments();
			// The name base follows the chosen kind: "New Experiment" for a regular experiment and
			// "New MultiRLF Experiment" otherwise. It is passed along with the list of all
			// experiments.
			String experimentName = ExperimentUtil.generateNewName(experiments, isRegularExperiment ? CreateExperimentAction.ACTION_NAME : ACTION_NAME);
			Experiment experiment = new Experiment(experimentName, study);
			// Both wizards get false as the third argument, as in the regular create action, while
			// the copy action passes true.
			ExperimentWizard wizard = isRegularExperiment ? new ExperimentWizard(application, experiment, false) : new MergedExperimentWizard(application, experiment, false);
			if(wizard.execute()){
				// On success the reload callback first expands the new experiment's node and then
				// selects it; on failure the reload runs without a callback.
				application.getDataModel().scheduleReload(() -> {
					application.getMainView().expandExperimentNode(experiment);
					application.getSelection().getExperimentTreeSelection().forceSelection(experiment);
				});
			}else{
				application.getDataModel().scheduleReload();
			}
		}

	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jidesoft.app.action.AbstractAction#getActionId()
	 */
	@Override
	public String getActionId() {
		return ACTION_ID;
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.ui.action.AppAction#getSmallIcon()
	 */
	@Override
	public Icons getSmallIcon() {
		return Icons.ACTION_CREATE_CROSS_ASSAY_EXPERIMENT_SMALL;
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.ui.action.AppAction#getLargeIcon()
	 */
	@Override
	public Icons getLargeIcon() {
		return Icons.ACTION_CREATE_CROSS_ASSAY_EXPERIMENT_LARGE;
	}
}
