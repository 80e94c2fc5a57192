/*
 * Creates a study. It proposes a free default name, lets the user edit the study in a dialog, and
 * on OK stores it through the experiment data service. In the reload callback it selects the new
 * study in the experiment tree. It also recomputes the enabled state of the two create-experiment
 * actions, which otherwise decide that state only in their constructors.
 */
package com.lorrivik.ui.action;

import com.jidesoft.app.framework.gui.GUIApplication;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.CreateStudyDialog;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class CreateStudyAction extends AppAction {
  public static final String ACTION_ID = "actions.createNewStudy";

  private static final String ACTION_NAME = "New Study";

  /**
   * Constructs create study action
   *
   * @param application the application
   */
  public CreateStudyAction(final GUIApplication application) {
    super(ACTION_NAME);
    putValue(SHORT_DESCRIPTION, "New Study");
    putValue("ShortName", "New");
    application.getActionMap().put(ACTION_ID, this);
  }

  @Override
  protected void execute(final ActionEvent e) {
    final Application application = this.getMainApplication();
    final List<Study> studies = application.getServiceFactory().createExperimentDataService().loadStudies();

    final Study study = new Study(generateNewStudyName(studies));
    final CreateStudyDialog dialog = new CreateStudyDialog(application.getFrame(), application, study);
    dialog.setVisible(true);

    int dialogResult = dialog.getDialogResult();
    // A cancelled dialog stores nothing; the study object built above is simply dropped.
    if (dialogResult == JOptionPane.OK_OPTION) {
      final ExperimentDataService experimentDataService = application.getServiceFactory().createExperimentDataService();
      experimentDataService.createStudy(study);

      application.getDataModel().scheduleReload(new Runnable() {
        public void run() {
          application.getSelection().getExperimentTreeSelection().forceSelection(study);
          // Both lookups rely on CreateExperimentAction and CreateMergedExperimentAction having
          // been constructed, because their constructors put them in the action map.
          Action createExperimentAction = application.getActionMap().get(CreateExperimentAction.ACTION_ID);
          Action createMergedExperimentAction = application.getActionMap().get(CreateMergedExperimentAction.ACTION_ID);

          List<Study> studies = experimentDataService.loadStudies();
          final boolean createExperimentActionEnabled = !studies.isEmpty();
          createExperimentAction.setEnabled(createExperimentActionEnabled);
          createMergedExperimentAction.setEnabled(createExperimentActionEnabled);
        }
      });
    }

  }

  /**
   * Returns the first of "New Study", "New Study 2", "New Study 3" and so on that no existing
   * study name matches, ignoring case; there is no "New Study 1". For example, with studies "new
   * study" and "New Study 2" it returns "New Study 3". Each study can match at most one candidate,
   * so the loop ends within studies.size() + 1 rounds. An empty list gives "New Study".
   */
  private static String generateNewStudyName(List<Study> studies) {
    final String prefix = "New Study";
    for (int id = 1; ; ++id) {
      String testName = prefix;
      if (id > 1) {
        testName += " " + id;
      }

      boolean found = false;
      for (Study test : studies) {
        if (test.getStudyName().equalsIgnoreCase(testName)) {
          found = true;
          break;
        }
      }

      if (!found) {
        return testName;
      }
    }
  }

  /**
   * Gets the unique id of this action.
   *
   * @return the unique id of this action
   */
  public String getActionId() {
    return ACTION_ID;
  }

  /**
   * Gets the small icon of this action.
   *
   * @return the small icon of this action
   */
  public Icons getSmallIcon() {
    return Icons.ACTION_CREATE_STUDY_SMALL;
  }

  /**
   * Gets the large icon of this action.
   *
   * @return the large icon of this action
   */
  public Icons getLargeIcon() {
    return Icons.ACTION_CREATE_STUDY_LARGE;
  }
}
