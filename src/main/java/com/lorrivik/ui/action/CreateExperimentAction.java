/*
 * Creates a regular experiment. The enabled state is computed once, at construction, from whether
 * any study exists; CreateStudyAction updates it after adding a study. Running the action names a
 * new experiment, attaches it to the study implied by the tree selection and runs the wizard. It
 * then reloads the data model, and expands and selects the new experiment only when the wizard
 * succeeded.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.experimentDesign.regular.ExperimentWizard;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * The Class CreateExperimentAction.
 */
public class CreateExperimentAction extends AppAction {

	/** The Constant ACTION_ID. */
	public static final String	ACTION_ID			= "actions.createNewExperiment";

	/** The Constant ACTION_NAME. */
	public static final String	ACTION_NAME			= "New Experiment";


	/**
	 * Instantiates a new creates the experiment action.
	 *
	 * @param application
	 *            the application
	 */
	public CreateExperimentAction(final Application application) {
		super(ACTION_NAME);
		putValue(SHORT_DESCRIPTION, ACTION_NAME);
		putValue("ShortName", "New");
		application.getActionMap().put(ACTION_ID, this);
		// A new ExperimentDataService is created from the service factory here and again in
		// execute; no service is kept in a field.
		ExperimentDataService experimentDataService = application.getServiceFactory().createExperimentDataService();

		List<Study> studies = experimentDataService.loadStudies();
		// With an empty study list the action is disabled, whatever the properties say.
		boolean enabled = !studies.isEmpty();
		setEnabled(!PropertiesUtil.isActionDisabled(getName()) && enabled);
	}

	@Override
	protected void execute(ActionEvent e) {
		Application application = getMainApplication();
		AppSingleSelectionModel<Entity> treeSelection = application.getSelection().getExperimentTreeSelection();
		Entity selected = treeSelection.getSelected();
		Study study = null;
		// The study comes from the tree: a selected Study is used directly, and a selected
		// Experiment gives its own study. Anything else, including no selection, leaves the study
		// null.
		if(selected instanceof Study){
			study = ((Study)selected);
		}else if(selected instanceof Experiment){
			study = ((Experiment)selected).getStudy();
		}
		ExperimentDataService experimentDataService = application.getServiceFactory().createExperimentDataService();
		List<Experiment> experiments = experimentDataService.loadExperiments();
		// The name is generated from the list of all existing experiments, with "New Experiment"
		// as the base.
		String experimentName = ExperimentUtil.generateNewName(experiments, ACTION_NAME);
		Experiment experiment = new Experiment(experimentName, study);
		ExperimentWizard wizard = new ExperimentWizard(application, experiment, false);
		if(wizard.execute()){
			application.getDataModel().scheduleReload(() -> {
				application.getMainView().expandExperimentNode(experiment);
				application.getSelection().getExperimentTreeSelection().forceSelection(experiment);
			});
		}else{
			// A wizard that returns false still triggers a reload, but without expanding or
			// selecting anything.
			application.getDataModel().scheduleReload();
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
		return Icons.ACTION_CREATE_EXPERIMENT_SMALL;
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.ui.action.AppAction#getLargeIcon()
	 */
	@Override
	public Icons getLargeIcon() {
		return Icons.ACTION_CREATE_EXPERIMENT_LARGE;
	}
}
