/*
 * Creates a study. It proposes a unique default name, lets the user edit the study in
 * CreateStudyDialog and saves it through ExperimentDataService when the dialog is affirmed. After
 * the data model reloads, it selects the new study and re-evaluates the enabled state of both
 * create-experiment actions, which need at least one study to exist.
 */
package com.lorrivik.ui.action;

import com.jidesoft.app.framework.gui.GUIApplication;
import com.jidesoft.dialog.StandardDialog;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.CreateStudyDialog;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;

/**
 * The Class CreateStudyAction.
 */
public class CreateStudyAction extends AppAction {

	/** The Constant ACTION_ID. */
	public static final String	ACTION_ID			= "actions.createNewStudy";

	/** The Constant ACTION_NAME. */
	private static final String	ACTION_NAME			= "New Study";


	/**
	 * Instantiates a new create study action.
	 *
	 * @param application
	 *            the application
	 */
	public CreateStudyAction(final GUIApplication application) {
		super(ACTION_NAME);
		putValue(SHORT_DESCRIPTION, ACTION_NAME);
		putValue("ShortName", "New");
		application.getActionMap().put(CreateStudyAction.ACTION_ID, this);
		setEnabled(!PropertiesUtil.isActionDisabled(getName()));
	}

	@Override
	protected void execute(ActionEvent e) {
		// execute does nothing while the action is disabled, even when it is invoked directly.
		if(isEnabled()){
			Application application = getMainApplication();
			List<Study> studies = application.getServiceFactory().createExperimentDataService().loadStudies();
			final Study study = new Study(generateNewStudyName(studies));
			CreateStudyDialog dialog = new CreateStudyDialog(application.getFrame(), application, study);
			dialog.setVisible(true);
			int dialogResult = dialog.getDialogResult();
			if(dialogResult == StandardDialog.RESULT_AFFIRMED){
				final ExperimentDataService experimentDataService = application.getServiceFactory().createExperimentDataService();
				// The study is saved only after an affirmed dialog, and it is the same Study
				// object that was passed to the dialog.
				experimentDataService.createStudy(study);
				application.getDataModel().scheduleReload(new Runnable() {
					
					@Override
					public void run() {
						application.getSelection().getExperimentTreeSelection().forceSelection(study);
						// Both actions are looked up in the shared action map by their IDs, so
						// they must be registered there before this callback runs.
						Action createExperimentAction = application.getActionMap().get(CreateExperimentAction.ACTION_ID);
						Action createMergedExperimentAction = application.getActionMap().get(CreateMergedExperimentAction.ACTION_ID);
						List<Study> studies = experimentDataService.loadStudies();
						boolean createExperimentActionEnabled = !studies.isEmpty();
						// Each create action is enabled only when studies exist, its own name is
						// not disabled in the properties, and this action's inherited enabled flag
						// is set.
						createExperimentAction.setEnabled(createExperimentActionEnabled && !PropertiesUtil.isActionDisabled(CreateExperimentAction.ACTION_NAME) && enabled);
						createMergedExperimentAction.setEnabled(createExperimentActionEnabled && !PropertiesUtil.isActionDisabled(CreateMergedExperimentAction.ACTION_NAME) && enabled);
					}
				});
			}
		}
	}

	/**
	 * Returns "New Study" if that name is free, otherwise tries "New Study 2", "New Study 3" and
	 * so on. Names are compared case-insensitively, so with existing studies "new study" and "New
	 * Study 2" the result is "New Study 3". An empty list gives "New Study".
	 */
	private static String generateNewStudyName(List<Study> studies) {
		int count = 1;
		while (true) {
			String result = ACTION_NAME;
			if (count > 1) {
				result += " " + count;
			}
			boolean exists = false;
			for (Study study : studies) {
				if (study.getStudyName().equalsIgnoreCase(result)) {
					exists= true;
					break;
				}
			}
			if (!exists) {
				return result;
			}
			count++;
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
		return Icons.ACTION_CREATE_STUDY_SMALL;
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.ui.action.AppAction#getLargeIcon()
	 */
	@Override
	public Icons getLargeIcon() {
		return Icons.ACTION_CREATE_STUDY_LARGE;
	}

}
